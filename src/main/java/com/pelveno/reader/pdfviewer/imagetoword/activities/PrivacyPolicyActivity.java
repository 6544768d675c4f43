/*
 * Inflates the privacy policy layout and closes the screen when its back arrow is tapped. The
 * activity is its own click listener, so the listener set in onCreate sends the tap to onClick,
 * which calls finish().
 */
package com.pelveno.reader.pdfviewer.imagetoword.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pelveno.reader.pdfviewer.imagetoword.R;

/**
 * Shows the privacy policy text, with a back arrow that closes the screen.
 */
public class PrivacyPolicyActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        findViewById(R.id.back_iv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
        }
    }
}
