/*
 * Feeds a GridView with one cell per photo file. getView reuses or inflates a cell, names it,
 * draws a downsampled thumbnail and attaches a tap listener. A tap opens a two-item format dialog,
 * and the chosen index goes straight to addConversion. That method builds the target path, inserts
 * a pending job row through DatabaseHandler and then calls the shared static ChangeTabDoc
 * listener. setOnClickChangeTabListener must therefore run before any photo is picked, and because
 * the listener is static, the last registration serves every adapter.
 */
package com.pelveno.reader.pdfviewer.imagetoword.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelveno.reader.pdfviewer.imagetoword.R;
import com.pelveno.reader.pdfviewer.imagetoword.database.DatabaseHandler;
import com.pelveno.reader.pdfviewer.imagetoword.model.ConversionsModelClass;
import com.pelveno.reader.pdfviewer.imagetoword.utility.Constants;

import java.io.File;
import java.util.ArrayList;

/**
 * The photo grid. Tapping a photo asks DOC or DOCX, stores a job with status "1", asks Home for
 * the Conversions page and, when finishOnPick is set, closes the activity that shows the grid.
 */
public class ImagesFilesListAdapter extends BaseAdapter {
    /**
     * Static, so one listener serves every instance, and whichever caller registered last receives
     * the tab-change request.
     */
    private static ChangeTabDoc changeTabDoc;
    private final Activity activity;
    private final ArrayList<File> files;
    /**
     * When true, picking a format also ends the hosting activity after the job is stored;
     * ImagesFragment passes false, so Home stays open.
     */
    private final boolean finishOnPick;

    public ImagesFilesListAdapter(Activity activity, ArrayList<File> files, boolean finishOnPick) {
        this.activity = activity;
        this.files = files;
        this.finishOnPick = finishOnPick;
    }

    public static void setOnClickChangeTabListener(ChangeTabDoc changeTabDoc) {
        ImagesFilesListAdapter.changeTabDoc = changeTabDoc;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is, because the name, the bitmap and the click listener are
        // all rewritten below and nothing from the previous photo survives.
        View view = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.image_grid_item, parent, false);
        final File file = files.get(position);
        ((TextView) view.findViewById(R.id.name_tv)).setText(file.getName());

        // A thumbnail of about 256 pixels, so large photos are not decoded whole.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // Example: a 4000x3000 photo gives 4000/256 = 15, and the decoder rounds sample sizes down
        // to a power of two, so 8, which gives about 500x375. A photo under 512 px on its long
        // side gets 1. A file that cannot be decoded reports -1 sizes, which max(1, …) also turns
        // into 1.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 256);
        options.inJustDecodeBounds = false;
        ((ImageView) view.findViewById(R.id.image_iv)).setImageBitmap(BitmapFactory.decodeFile(file.getPath(), options));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity)
                        .setTitle("Convert to")
                        .setItems(new String[]{"DOC", "DOCX"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addConversion(file, which);
                            }
                        })
                        .show();
            }
        });
        return view;
    }

    /**
     * To 0 is .doc and 1 is .docx; the target is ImageToWord/<photo name>.<doc|docx> in the
     * storage root.
     */
    private void addConversion(File file, int to) {
        String name = file.getName();
        // The name is cut at its last dot, so with to = 1, DCIM/cat.jpg becomes
        // ImageToWord/cat.docx under PARENT_DIR; the photo's own folder is not kept in the target
        // path.
        File toFile = new File(Constants.PARENT_DIR, "ImageToWord/" + name.substring(0, name.lastIndexOf('.'))
                + (to == 1 ? ".docx" : ".doc"));
        // The id 0 is ignored, because the insert leaves the id column out and SQLite assigns one.
        // Status "1" queues the job, with no url and both progress values at 0.
        new DatabaseHandler(activity).addConversion(
                new ConversionsModelClass(0, file.getPath(), toFile.getPath(), "1", to, null, 0, 0));
        // Runs after the insert, so the Conversions page already finds the new job when it reloads
        // on becoming visible.
        changeTabDoc.changeTabPositionDoc();
        if (finishOnPick) {
            activity.finish();
        }
    }

    public interface ChangeTabDoc {
        void changeTabPositionDoc();
    }
}
