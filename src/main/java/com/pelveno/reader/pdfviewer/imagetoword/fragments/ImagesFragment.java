/*
 * Scans storage for jpg and jpeg photos off the main thread and shows them in a grid, or shows the
 * empty text when none are found. onCreateView creates the list and starts GetImagesTask. The task
 * fills that same list in doInBackground and, back on the main thread, hands it to an
 * ImagesFilesListAdapter that keeps Home open after a pick.
 */
package com.pelveno.reader.pdfviewer.imagetoword.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pelveno.reader.pdfviewer.imagetoword.R;
import com.pelveno.reader.pdfviewer.imagetoword.adapter.ImagesFilesListAdapter;
import com.pelveno.reader.pdfviewer.imagetoword.utility.Constants;
import com.pelveno.reader.pdfviewer.imagetoword.utility.Utility;

import java.io.File;
import java.util.ArrayList;

/**
 * Page 1 of Home: the jpg/jpeg photos found under Constants.PARENT_DIR, or a "no images" text.
 */
public class ImagesFragment extends Fragment {
    GridView gridView;
    TextView emptyTV;
    ArrayList<File> files;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_images, container, false);
        gridView = view.findViewById(R.id.grid_view);
        emptyTV = view.findViewById(R.id.empty_tv);
        // A new list each time the view is made, filled in place by the background task.
        files = new ArrayList<>();
        new GetImagesTask().execute();
        return view;
    }

    @SuppressLint("StaticFieldLeak")
    private class GetImagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Walks the whole tree under PARENT_DIR recursively. The list is touched only here
            // until onPostExecute reads it.
            Utility.loadFileList(Constants.PARENT_DIR, files, "jpg/jpeg");
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // If the fragment was detached during the scan, getActivity() may be null and the
            // views stale, so the result is dropped.
            if (!isAdded()) {
                return;
            }
            // The adapter is set only when photos exist; otherwise the grid stays empty and the
            // text is shown instead.
            if (files.size() > 0) {
                gridView.setAdapter(new ImagesFilesListAdapter(getActivity(), files, false));
            } else {
                emptyTV.setVisibility(View.VISIBLE);
            }
        }
    }
}
