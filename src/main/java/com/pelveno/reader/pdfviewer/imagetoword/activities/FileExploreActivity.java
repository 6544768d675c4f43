/*
 * Lists the files under a fixed parent directory that match an extension passed in the launching
 * Intent, and shows them in a grid. onCreate reads the "extension" and "noMsg" extras, wires the
 * back button, creates an empty list and starts GetFileListTask. The task shows a loading dialog,
 * fills the shared files list in the background, and then either binds an adapter or shows the
 * message and closes the screen. The activity and the task share the files list and the dialog
 * field.
 */
package com.pelveno.reader.pdfviewer.imagetoword.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelveno.reader.pdfviewer.imagetoword.R;
import com.pelveno.reader.pdfviewer.imagetoword.adapter.ImagesFilesListAdapter;
import com.pelveno.reader.pdfviewer.imagetoword.utility.Constants;
import com.pelveno.reader.pdfviewer.imagetoword.utility.Utility;

import java.io.File;
import java.util.ArrayList;

public class FileExploreActivity extends AppCompatActivity implements View.OnClickListener {
    Activity activity;
    Dialog dialog;

    GridView gridView;
    ImageView backIV;

    ArrayList<File> files;

    String extension, noMsg;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_explore_single);
        activity = FileExploreActivity.this;

        extension = getIntent().getStringExtra("extension");
        noMsg = getIntent().getStringExtra("noMsg");

        // A missing or empty "noMsg" extra falls back to a default message, so the empty-result
        // toast always has text.
        if (noMsg == null || noMsg.equalsIgnoreCase("")) {
            noMsg = "File not found !!!";
        }

        backIV = findViewById(R.id.back_iv);
        backIV.setOnClickListener(this);

        gridView = findViewById(R.id.grid_view);
        // The list has to exist before the task starts, because doInBackground fills this same
        // instance in place.
        files = new ArrayList<>();

        new GetFileListTask().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class GetFileListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is kept in a field so onPostExecute can dismiss it once loading ends.
            dialog = Utility.loadingDialogShowFlickr(activity, getResources().getString(R.string.loading_file));
        }

        @Override
        protected Void doInBackground(Void... params) {
            Utility.loadFileList(Constants.PARENT_DIR, files, extension);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Utility.loadingDialogDismissFlickr(dialog);
            // With no matching files, the screen shows a toast and closes itself instead of
            // showing an empty grid.
            if (files.size() > 0) {
                ImagesFilesListAdapter adapter = new ImagesFilesListAdapter(activity, files, true);
                gridView.setAdapter(adapter);
            } else {
                Utility.ToastMassage(activity, noMsg);
                finish();
            }
        }
    }
}
