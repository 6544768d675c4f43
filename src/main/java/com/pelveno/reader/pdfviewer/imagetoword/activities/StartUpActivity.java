/*
 * Shows the first-run terms screen. The user must tick the acceptance checkbox before moving on.
 * Accepting stores the TERMS flag in the "imagetoword" preferences and then replaces this screen
 * with HomeActivity. Part of the privacy text is a clickable span that opens
 * PrivacyPolicyActivity.
 */
package com.pelveno.reader.pdfviewer.imagetoword.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelveno.reader.pdfviewer.imagetoword.R;
import com.pelveno.reader.pdfviewer.imagetoword.utility.Constants;
import com.pelveno.reader.pdfviewer.imagetoword.utility.Utility;

public class StartUpActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);

        final CheckBox acceptCb = findViewById(R.id.checkbox);
        TextView btnGetStarted = findViewById(R.id.btnGetStarted);
        sharedPreferences = getSharedPreferences("imagetoword", MODE_PRIVATE);

        //Below code is start Button listener to open the HomeActivity if user accepts privacy policy.
        btnGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acceptCb.isChecked()) {
                    // The flag is saved before HomeActivity starts. finish() then removes this
                    // screen, so back from Home does not return here.
                    sharedPreferences.edit().putBoolean(Constants.TERMS, true).apply();
                    startActivity(new Intent(StartUpActivity.this, HomeActivity.class));
                    finish();
                } else {
                    Utility.ToastMassage(getApplicationContext(), "Accept first privacy policy !!!");
                }
            }
        });

        //Makes part of the privacy text a link that opens the privacy policy screen.
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.privacy_detail_view));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(StartUpActivity.this, PrivacyPolicyActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link uses its own size and blue colour on top of the default link styling.
                ds.setTextSize(getResources().getDimension(R.dimen._12sdp));
                ds.setColor(getResources().getColor(R.color.blue));
            }
        };
        // The span covers characters 29 to 42 of the privacy_detail_view string, 14 characters
        // with the end excluded. If that string changes, these offsets must move with it, or the
        // link lands on the wrong words. If the string gets shorter than 43 characters, setSpan
        // throws.
        spannableString.setSpan(clickableSpan, 29, 43, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView tvTextUrl = findViewById(R.id.privacy_tv);
        tvTextUrl.setText(spannableString);
        // Without LinkMovementMethod the TextView never passes taps to the ClickableSpan, so the
        // link would not respond.
        tvTextUrl.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the background tint that a pressed link would otherwise
        // get.
        tvTextUrl.setHighlightColor(Color.TRANSPARENT);
    }
}
