/*
 * Shows the stored image-to-document conversion jobs in a RecyclerView and moves each job through
 * upload, server conversion, download and completion. The constructor loads the job list from
 * DatabaseHandler once, and each row's status string decides what the row shows. Binding a row
 * whose status is "1" posts its image to the conversion service. DataResponseHandlerImgToDoc
 * reports upload progress and, on a SUCCESS reply, stores the download URL and starts a
 * DownLoadGetTask. That task's messages reach the Handler built by initDownloadFileHandler, which
 * marks the job complete or failed. Each status change is written to the database and to the
 * in-memory list, and the row is redrawn; each removal also calls the static SizePass listener.
 */
package com.pelveno.reader.pdfviewer.imagetoword.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelveno.reader.pdfviewer.imagetoword.R;
import com.pelveno.reader.pdfviewer.imagetoword.customview.RoundedProgressBar;
import com.pelveno.reader.pdfviewer.imagetoword.database.DatabaseHandler;
import com.pelveno.reader.pdfviewer.imagetoword.model.ConversionsModelClass;
import com.pelveno.reader.pdfviewer.imagetoword.utility.Constants;
import com.pelveno.reader.pdfviewer.imagetoword.utility.ResponseCodes;
import com.pelveno.reader.pdfviewer.imagetoword.utility.Utility;
import com.pelveno.reader.pdfviewer.imagetoword.webapis.DownLoadGetTask;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows map to models by their position in conversionsList. The asynchronous callbacks find their
 * row again with indexOf on the model they hold, so that model must stay in the list while its job
 * runs.
 */
public class ConversionListAdapter extends RecyclerView.Adapter<ConversionListAdapter.MyViewHolder> {

    /**
     * Used to inflate rows and dialogs, read resources and strings, and start the viewer, share
     * and store intents.
     */
    private final Activity activity;
    /**
     * This is the adapter's only data. Each removal, status change and rename here updates this
     * list and the database together, so the two stay in step.
     */
    private List<ConversionsModelClass> conversionsList;
    /**
     * Receives every status change, path change and deletion made by this adapter.
     */
    private DatabaseHandler databaseHandler;
    /**
     * Listeners are static and shared by every adapter instance. sizePass.count() is called after
     * every row removal, so it must be set before any row can be removed. renameFileNameDoc is
     * called after every rename.
     */
    private static RenameFileNameDoc renameFileNameDoc;
    private static SizePass sizePass;
    /**
     * Reassigned on every successful conversion reply and read right after, when the download task
     * is built, so each task receives the handler made for its own job.
     */
    private Handler downloadFileHandler;

    /**
     * Static, so the listener set here applies to every adapter instance, including ones already
     * built.
     */
    public static void setOnRenameDocListener(RenameFileNameDoc renameFileNameDoc) {
        ConversionListAdapter.renameFileNameDoc = renameFileNameDoc;
    }

    /**
     * Static like the rename listener; the last value set is the one every instance calls.
     */
    public static void setCountPass(SizePass sizePass) {
        ConversionListAdapter.sizePass = sizePass;
    }

    /**
     * Reads all stored conversions here, on the calling thread. The adapter never reloads them
     * later; it only changes this list itself.
     */
    public ConversionListAdapter(Activity activity) {
        this.activity = activity;
        databaseHandler = new DatabaseHandler(activity);
        conversionsList = databaseHandler.getAllConversions();
    }

    @Override
    public int getItemCount() {
        // Shrinks as rows are removed, because removals take the model out of conversionsList
        // before notifying the RecyclerView.
        return conversionsList.size();
    }

    @Override
    @NonNull
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent so the row gets the parent's layout params, but does not attach
        // it, because RecyclerView attaches rows itself.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.converter_item, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Opens the finished document in another app when its file exists. When the file has gone, the
     * job is deleted from the database and from the list instead. It is reached from the row, the
     * info dialog and the rating dialog.
     */
    private void openBook(ConversionsModelClass conversionsModelClass) {
        String toPath = conversionsModelClass.getToPath();
        if (new File(toPath).exists()) {
            // Uses a plain suffix test. "a.docx" and "a.doc" open, but any other ending, such as
            // "a.pdf", does nothing and shows no message.
            if (toPath.endsWith("doc") || toPath.endsWith("docx")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri fileUrl;
                // From Android M on, builds a content URI through FileProvider with the authority
                // from resources; older versions get a file URI. The read-grant flag below lets
                // the receiving app read the content URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    fileUrl = FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), new File(toPath));
                } else {
                    fileUrl = Uri.fromFile(new File(toPath));
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The generic application type lets the system offer any app that handles
                // application content.
                intent.setDataAndType(fileUrl, "application/*");
                activity.startActivity(intent);
            }

        } else {
            // The database record is deleted first. The row index is then found by indexOf,
            // because the model may come from the rating dialog rather than from a bound position.
            databaseHandler.deleteConversion(conversionsModelClass.getId());
            Utility.ToastMassage(activity, "File does not exist !!!");
            int index = conversionsList.indexOf(conversionsModelClass);
            conversionsList.remove(index);
            notifyItemRemoved(index);
            // Rebinds the rows from the removed index onward. Their click listeners captured their
            // position at bind time, and a rebind gives them their new, shifted position.
            notifyItemRangeChanged(index, conversionsList.size());
            sizePass.count();
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        String toPath = conversionsList.get(position).getToPath();
        String status = conversionsList.get(position).getStatus();


        // A "to" value of 1 means docx; any other value is shown and requested as doc.
        if (conversionsList.get(position).getTo() == 1)
            holder.toIV.setImageResource(R.mipmap.docx);
        else
            holder.toIV.setImageResource(R.mipmap.doc);

        File file = new File(toPath);
        // Shows the last path segment of the output path. For example, ".../out/letter.docx" shows
        // "letter.docx".
        holder.filenameTV.setText(file.getName());

        // Status: 0 = failed/retry, 1 = converting, 2 = uploading, 3 = downloading, 4 = completed
        if (status.equalsIgnoreCase("0")) {
            // For a failed job only the retry icon is active. Disabling the two layouts stops
            // their clicks from opening a document that does not exist yet.
            holder.msgTV.setText(activity.getResources().getString(R.string.retry_file));
            holder.msgTV.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            holder.retryIV.setVisibility(View.VISIBLE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.uploadingProgress.setVisibility(View.GONE);
            holder.infoIV.setVisibility(View.GONE);
            holder.iconsLinearLayout.setEnabled(false);
            holder.fileNameLinearLayout.setEnabled(false);
        } else if (status.equalsIgnoreCase("1")) {
            // Binding a row whose status is 1 is what sends the conversion request. Sending saves
            // status 2 (uploading) at once, so later binds of this row, or of the same job read
            // again from the database, don't send it again. The response handler then moves the
            // same model on to 3 (downloading) or 0 (failed).
            String fromPath = conversionsList.get(position).getFromPath();
            // The source image to upload. The output location is in getToPath.
            File imageFile = new File(fromPath);

            RequestParams params = new RequestParams();
            try {
                // RequestParams.put with a File throws FileNotFoundException when the image is
                // missing. That exception is what leads to the catch branch below, which drops the
                // job.
                params.put("file", imageFile);
                params.put("filelocation", "local");
                // The requested format follows the same "to" flag as the icon, so 1 asks for docx
                // and anything else for doc.
                if (conversionsList.get(position).getTo() == 1)
                    params.put("targetformat", "docx");
                else
                    params.put("targetformat", "doc");

                params.put("code", "86000");

                // The handler keeps the model object, not the position, so its later callbacks can
                // find the row with indexOf even after rows above it are removed.
                DataResponseHandlerImgToDoc dataResponseHandler = new DataResponseHandlerImgToDoc(imageFile, conversionsList.get(position));
                AsyncHttpClient client = new AsyncHttpClient();
                // Both timeouts are 180000 ms, which is three minutes each for connecting and for
                // waiting on the reply.
                client.setResponseTimeout(1000 * 180);
                client.setConnectTimeout(1000 * 180);
                // Returns before anything is sent. The response handler is created on the UI
                // thread during binding, so its callbacks come back on that thread, where the
                // notify calls are allowed.
                client.post(activity, Constants.geBaseURLImageToDoc() + "convert-batch-win.php", params, dataResponseHandler);
                conversionsList.get(position).setStatus("2");
                databaseHandler.updateConversion(conversionsList.get(position));

            } catch (FileNotFoundException e) {
                Utility.ToastMassage(activity, "File not found  !!!");

                // RecyclerView refuses adapter notifications while it binds a row, so the job is
                // removed once the layout that binds it is over.
                final ConversionsModelClass missingJob = conversionsList.get(position);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The list may have changed before this runnable runs. An index of -1
                        // means the job has already been removed, so nothing more is done.
                        int index = conversionsList.indexOf(missingJob);
                        if (index < 0)
                            return;
                        databaseHandler.deleteConversion(missingJob.getId());
                        conversionsList.remove(index);
                        notifyItemRemoved(index);
                        notifyItemRangeChanged(index, conversionsList.size());
                        sizePass.count();
                    }
                });
            }

            // The model now holds status 2, but this bind shows the converting text. The next
            // rebind, for example from onProgress, goes through the status-2 branch and draws the
            // upload percentage.
            holder.msgTV.setText(activity.getResources().getString(R.string.converting_file));
            holder.msgTV.setTextColor(activity.getResources().getColor(R.color.colorBlack));
            holder.retryIV.setVisibility(View.GONE);
            holder.uploadingProgress.setVisibility(View.VISIBLE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.infoIV.setVisibility(View.GONE);
            holder.iconsLinearLayout.setEnabled(false);
            holder.fileNameLinearLayout.setEnabled(false);

        } else if (status.equalsIgnoreCase("2")) {
            holder.msgTV.setText(activity.getResources().getString(R.string.uploading_file));
            holder.msgTV.setTextColor(activity.getResources().getColor(R.color.colorBlack));
            holder.retryIV.setVisibility(View.GONE);
            holder.uploadingProgress.setVisibility(View.VISIBLE);
            // Shows the percentage last stored by onProgress, from 0 to 100.
            holder.uploadingProgress.setProgress(conversionsList.get(position).getUploadProgress());
            holder.downloadProgress.setVisibility(View.GONE);
            holder.infoIV.setVisibility(View.GONE);
            holder.iconsLinearLayout.setEnabled(false);
            holder.fileNameLinearLayout.setEnabled(false);

        } else if (status.equalsIgnoreCase("3")) {
            // Sets the text only when it differs, so the frequent rebinds caused by download
            // progress don't set the same text again.
            String string_msg = holder.msgTV.getText().toString();
            if(!string_msg.equalsIgnoreCase(activity.getResources().getString(R.string.downloading_file)))
                holder.msgTV.setText(activity.getResources().getString(R.string.downloading_file));

            holder.msgTV.setTextColor(activity.getResources().getColor(R.color.colorBlack));
            holder.retryIV.setVisibility(View.GONE);
            holder.uploadingProgress.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.VISIBLE);
            holder.infoIV.setVisibility(View.GONE);
            // Shows the percentage last computed by the download handler.
            holder.downloadProgress.setProgress(conversionsList.get(position).getDownloadProgress());
            holder.iconsLinearLayout.setEnabled(false);
            holder.fileNameLinearLayout.setEnabled(false);

        } else if (status.equalsIgnoreCase("4")) {

            // A completed row shows the output file's size, or a missing-file message in the
            // primary color. This is the only status that enables the info icon and the two tap
            // areas that open the document.
            if (file.exists()) {
                holder.msgTV.setText(Utility.getFileSize(file));
                holder.msgTV.setTextColor(activity.getResources().getColor(R.color.colorBlack));
            } else {
                holder.msgTV.setText("File does not exist");
                holder.msgTV.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            }

            holder.retryIV.setVisibility(View.GONE);
            holder.uploadingProgress.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.infoIV.setVisibility(View.VISIBLE);
            holder.iconsLinearLayout.setEnabled(true);
            holder.fileNameLinearLayout.setEnabled(true);
        }

        // Retry needs both the source image and a network connection. Without the image the job is
        // deleted; without a network only a toast is shown and the status stays 0.
        holder.retryIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (new File(conversionsList.get(position).getFromPath()).exists()) {
                    if (Utility.isNetworkConnected(activity)) {
                        conversionsList.get(position).setStatus("1");
                        databaseHandler.updateConversion(conversionsList.get(position));
                        // Setting status 1 and rebinding the row sends the upload again through
                        // the status-1 branch.
                        notifyItemChanged(position);
                    } else {
                        Utility.ToastMassage(activity, activity.getString(R.string.no_internet));
                    }
                } else {
                    // Uses the position captured at bind time; the range rebind after each removal
                    // keeps that position current.
                    databaseHandler.deleteConversion(conversionsList.get(position).getId());
                    conversionsList.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, conversionsList.size());
                    Utility.ToastMassage(activity, activity.getString(R.string.file_not_found));
                    sizePass.count();
                }
            }
        });

        // Calls the interstitial ad first. Then it shows the action dialog when the output file
        // exists, or drops the job when the file has gone.
        holder.infoIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.interstitialAdShow(activity);
                if (new File(conversionsList.get(position).getToPath()).exists()) {
                    final Dialog chooseDialog = new Dialog(activity);
                    chooseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    LayoutInflater li = activity.getLayoutInflater();
                    @SuppressLint("InflateParams")
                    View infoView = li.inflate(R.layout.information_layout, null);
                    chooseDialog.setContentView(infoView);
                    ImageView close_iv = chooseDialog.findViewById(R.id.close_iv);
                    close_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chooseDialog.dismiss();
                        }
                    });
                    RelativeLayout openLayout = infoView.findViewById(R.id.open_file_rl);
                    openLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // openBook checks the file again, so the job is removed here too if
                            // the file vanished while the dialog was open.
                            openBook(conversionsList.get(position));
                            chooseDialog.dismiss();
                        }
                    });

                    RelativeLayout shareLayout = infoView.findViewById(R.id.share_file_rl);
                    shareLayout.setOnClickListener(new View.OnClickListener() {
                        @SuppressLint("WrongConstant")
                        @Override
                        public void onClick(View v) {
                            // This share path always uses a FileProvider content URI, whatever the
                            // Android version.
                            File sharefile = new File(conversionsList.get(position).getToPath());

                            Uri fileUrl = FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), sharefile);
                            Intent share = new Intent();
                            share.setAction(Intent.ACTION_SEND);
                            share.setType("application/" + Utility.getFileExtension(sharefile));
                            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            share.putExtra(Intent.EXTRA_SUBJECT, "Image to Doc");
                            share.putExtra(Intent.EXTRA_TEXT, fileUrl);
                            share.putExtra(Intent.EXTRA_STREAM, fileUrl);
                            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            share.setType("application/*");

                            activity.startActivity(Intent.createChooser(share, "Share with..."));

                            chooseDialog.dismiss();
                        }
                    });

                    RelativeLayout detailLayout = infoView.findViewById(R.id.detail_iv_file_rl);
                    detailLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shows name, size, full path and last-modified time of the output
                            // file. The action dialog is closed after the details dialog appears.
                            final Dialog detailDialog = new Dialog(activity);
                            detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            LayoutInflater inflter = activity.getLayoutInflater();
                            @SuppressLint("InflateParams")
                            View view = inflter.inflate(R.layout.detail_dialog, null);
                            detailDialog.setContentView(view);
                            ImageView close_iv = detailDialog.findViewById(R.id.close_iv);
                            close_iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    detailDialog.dismiss();
                                }
                            });

                            File tempFile = new File(conversionsList.get(position).getToPath());

                            TextView nameTextView = detailDialog.findViewById(R.id.name_tv);
                            nameTextView.setText(tempFile.getName());

                            TextView sizeTextView = detailDialog.findViewById(R.id.size_tv);
                            sizeTextView.setText(Utility.getFileSize(tempFile));

                            TextView locationTextView = detailDialog.findViewById(R.id.location_tv);
                            locationTextView.setText(tempFile.toString());

                            TextView modifiedTextView = detailDialog.findViewById(R.id.modified_tv);
                            modifiedTextView.setText(Utility.lastModified(tempFile));

                            detailDialog.show();
                            chooseDialog.dismiss();
                        }
                    });

                    RelativeLayout renameLayout = infoView.findViewById(R.id.rename_file_rl);
                    renameLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Captured when the rename dialog opens. The rename runs against this
                            // file, not against a path read at the time of the click.
                            final File fileOld = new File(conversionsList.get(position).getToPath());
                            final Dialog renameDialog = new Dialog(activity);
                            renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            View view;
                            LayoutInflater inflter = activity.getLayoutInflater();
                            view = inflter.inflate(R.layout.update_file_rename, null);
                            renameDialog.setContentView(view);
                            ImageView close_iv = renameDialog.findViewById(R.id.close_iv);
                            close_iv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    renameDialog.dismiss();
                                }
                            });
                            final EditText renameET = renameDialog.findViewById(R.id.editTextRename);
                            Button btnRename = renameDialog.findViewById(R.id.btnRename);
                            btnRename.setOnClickListener(new View.OnClickListener() {
                                @SuppressLint("DefaultLocale")
                                @Override
                                public void onClick(View view) {
                                    // The input is trimmed first, so blank input gets an error and
                                    // the dialog stays open.
                                    String editText = renameET.getText().toString().trim();
                                    if (editText.equalsIgnoreCase("")) {
                                        renameET.setError("Please input file name");
                                    } else {
                                        // Keeps the old folder and extension. For example,
                                        // ".../docs/a.docx" with input "report" becomes
                                        // ".../docs/report.docx".
                                        File fileNew = new File(fileOld.getParentFile() + "/" + editText + "." + Utility.getFileExtension(fileOld));
                                        // Another file of that name would be overwritten, so it is
                                        // refused like a rename that fails.
                                        if ((!fileNew.equals(fileOld) && fileNew.exists()) || !fileOld.renameTo(fileNew)) {
                                            renameET.setError("Please input another file name");
                                            return;
                                        }

                                        ConversionsModelClass conversionsModelClass = conversionsList.get(position);
                                        conversionsModelClass.setToPath(fileNew.toString());

                                        databaseHandler.updateConversion(conversionsModelClass);
                                        conversionsList.get(position).setToPath(fileNew.toString());
                                        // Rebinds from this row to the end so the row shows the
                                        // new file name. The rename listener is called only after
                                        // the file, database and list all hold the new path.
                                        notifyItemRangeChanged(position, conversionsList.size());
                                        renameDialog.dismiss();
                                        renameFileNameDoc.rename(fileOld, fileNew);
                                    }
                                }
                            });
                            // Focuses the name field and asks for the soft keyboard to show when
                            // the dialog opens.
                            renameET.requestFocus();
                            renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                            renameDialog.show();
                            chooseDialog.dismiss();
                        }
                    });

                    RelativeLayout removeLayout = infoView.findViewById(R.id.remove_file_rl);
                    removeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Remove forgets the job only. The database record and the row go, but
                            // the document stays on disk.
                            databaseHandler.deleteConversion(conversionsList.get(position).getId());
                            conversionsList.remove(position);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, conversionsList.size());
                            chooseDialog.dismiss();
                            Utility.ToastMassage(activity, activity.getString(R.string.file_remove));
                            sizePass.count();
                        }
                    });

                    RelativeLayout deleteLayout = infoView.findViewById(R.id.delete_file_rl);
                    deleteLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Delete removes the database record and, when it exists, the document
                            // file too, then drops the row.
                            databaseHandler.deleteConversion(conversionsList.get(position).getId());
                            if (new File(conversionsList.get(position).getToPath()).exists()) {
                                new File(conversionsList.get(position).getToPath()).delete();
                            }
                            conversionsList.remove(position);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, conversionsList.size());
                            chooseDialog.dismiss();
                            Utility.ToastMassage(activity, activity.getString(R.string.file_deleted));
                            sizePass.count();
                        }
                    });
                    chooseDialog.show();
                } else {
                    // The output file has gone, so the job is dropped in the same way as in
                    // openBook.
                    databaseHandler.deleteConversion(conversionsList.get(position).getId());
                    Utility.ToastMassage(activity, "File does not exist !!!");
                    conversionsList.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, conversionsList.size());
                    sizePass.count();
                }
            }
        });

        // Both tap areas open the document. Because they are enabled only for status 4, other
        // statuses ignore taps.
        holder.iconsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBook(conversionsList.get(position));
            }
        });

        holder.fileNameLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBook(conversionsList.get(position));
            }
        });
    }

    /**
     * The Handler binds to the looper of the calling thread, which is the UI thread because
     * onSuccess calls this. A DOWNLOADING message without "done" is progress. Any other message
     * ends the download, and whether the output file exists decides between complete and failed.
     */
    private void initDownloadFileHandler(final ConversionsModelClass conversionsModelClass) {
        downloadFileHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int index = conversionsList.indexOf(conversionsModelClass);
                if (msg.what == ResponseCodes.DOWNLOADING && !msg.obj.toString().contains("done")) {
                    // Progress message format: "totalSize,downloadedSize"
                    String[] value = msg.obj.toString().split(",");
                    // Progress text "2000,500" gives 500 * 100 / 2000 = 25. Multiplying as long
                    // before dividing keeps large byte counts from overflowing int.
                    long totalSize = Long.parseLong(value[0]);
                    long downloadedSize = Long.parseLong(value[1]);
                    int progressDownload = (int) (downloadedSize * 100L / totalSize);
                    // Download progress is kept in memory only; the database already holds status
                    // 3 from the success reply.
                    conversionsModelClass.setStatus("3");
                    conversionsModelClass.setDownloadProgress(progressDownload);
                    conversionsList.set(index, conversionsModelClass);
                    notifyItemChanged(index);
                } else {
                    // Completion is judged only by the output file existing on disk, not by the
                    // message contents.
                    if (new File(conversionsModelClass.getToPath()).exists()) {
                        conversionsModelClass.setStatus("4");
                        databaseHandler.updateConversion(conversionsModelClass);
                        conversionsList.set(index, conversionsModelClass);
                        notifyItemChanged(index);
                        // Shown after every completed job, offering to open the new document or
                        // rate the app.
                        displayRatingDialog(conversionsModelClass);
                    } else {
                        onFail(conversionsModelClass);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Builds a dialog with cancel, open and rate buttons. Open goes through openBook, so a missing
     * file removes the job there.
     */
    private void displayRatingDialog(final ConversionsModelClass conversionsModelClass) {
        final Dialog chooseDialog = new Dialog(activity);
        chooseDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflter = activity.getLayoutInflater();
        @SuppressLint("InflateParams")
        View view = inflter.inflate(R.layout.layout_rate_dialog, null);

        chooseDialog.setContentView(view);
        // Stretches the dialog to full width; its height follows its content.
        chooseDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView cancel = chooseDialog.findViewById(R.id.btnCancel);
        TextView open = chooseDialog.findViewById(R.id.btnOpen);
        TextView rateNow = chooseDialog.findViewById(R.id.btnRateNow);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDialog.dismiss();
            }
        });

        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBook(conversionsModelClass);
                chooseDialog.dismiss();
                Utility.interstitialAdShow(activity);
            }
        });

        rateNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's store page, built from the package name, with ACTION_VIEW.
                String RATE_URL = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(RATE_URL));
                activity.startActivity(i);
                chooseDialog.dismiss();
            }
        });
        chooseDialog.show();
    }

    /**
     * Marks the job failed (status 0), saves it, and redraws its row, which then shows the retry
     * icon.
     */
    private void onFail(ConversionsModelClass conversionsModelClass) {
        int index = conversionsList.indexOf(conversionsModelClass);
        conversionsModelClass.setStatus("0");
        databaseHandler.updateConversion(conversionsModelClass);
        conversionsList.set(index, conversionsModelClass);
        notifyItemChanged(index);
    }

    /**
     * Called after each row removal so the host can react to the shorter list.
     */
    public interface SizePass {
        void count();
    }

    /**
     * Receives the file before and after a successful rename.
     */
    public interface RenameFileNameDoc {
        void rename(File oldFile, File newFile);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the current position, so a row's id changes when rows before it are
        // removed.
        return position;
    }

    /**
     * Looks up every row view once per inflated row; onBindViewHolder then only changes the state
     * of these views.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView toIV;
        TextView filenameTV;
        TextView msgTV;
        RoundedProgressBar uploadingProgress;
        RoundedProgressBar downloadProgress;
        ImageView retryIV;
        ImageView infoIV;
        LinearLayout iconsLinearLayout, fileNameLinearLayout;
        RelativeLayout rowRelativeLayout;

        MyViewHolder(View view) {
            super(view);
            rowRelativeLayout = view.findViewById(R.id.row_convert_file);
            iconsLinearLayout = view.findViewById(R.id.leftLayout);
            fileNameLinearLayout = view.findViewById(R.id.filenameLL);
            toIV = view.findViewById(R.id.to_iv1);
            filenameTV = view.findViewById(R.id.filename);
            msgTV = view.findViewById(R.id.msg);
            uploadingProgress = view.findViewById(R.id.upload_progress);
            downloadProgress = view.findViewById(R.id.download_progress);
            retryIV = view.findViewById(R.id.retry_iv);
            infoIV = view.findViewById(R.id.info_iv);
        }
    }

    /**
     * One instance per upload, tied to a single job model. All its callbacks update that model,
     * save it and redraw its row.
     */
    class DataResponseHandlerImgToDoc extends AsyncHttpResponseHandler {

        File file;
        ConversionsModelClass conversionsModelClass;

        DataResponseHandlerImgToDoc(File file, ConversionsModelClass conversionsModelClass) {
            super();
            this.file = file;
            this.conversionsModelClass = conversionsModelClass;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            // The reply is expected to be JSON with a "state" field and, on success, a "filename"
            // field.
            String response = new String(responseBody);
            int index = conversionsList.indexOf(conversionsModelClass);

            try {
                JSONObject jo = new JSONObject(response);
                // A reply without "state" throws JSONException, which is handled below as a failed
                // job.
                String code = jo.getString("state");

                if (code.equalsIgnoreCase("SUCCESS")) {

                    // The download URL joins the base URL, a fixed path segment and the file name
                    // the server returned.
                    String url_download = Constants.geBaseURLImageToDoc() + "p3r68-cdx67/" + jo.getString("filename");

                    conversionsModelClass.setStatus("3");
                    conversionsModelClass.setUrl(url_download);

                    databaseHandler.updateConversion(conversionsModelClass);
                    conversionsList.set(index, conversionsModelClass);
                    notifyItemChanged(index);
                    // The network is checked again before downloading. Without a network the job
                    // fails at once and shows a toast.
                    if (Utility.isNetworkConnected(activity)) {
                        File destinationFile = new File(conversionsModelClass.getToPath());
                        // Creates any missing parent folders so the download can write the output
                        // file.
                        if (!new File(destinationFile.getParent()).exists())
                            new File(destinationFile.getParent()).mkdirs();

                        // Must run before the task is built, because the task is given
                        // downloadFileHandler, which this call sets.
                        initDownloadFileHandler(conversionsModelClass);
                        DownLoadGetTask downloadTask = new DownLoadGetTask(downloadFileHandler, destinationFile.toString());
                        downloadTask.execute(url_download);
                    } else {
                        Utility.ToastMassage(activity, activity.getString(R.string.no_internet));
                        onFail(conversionsModelClass);
                    }
                } else {
                    onFail(conversionsModelClass);
                }
            } catch (JSONException e) {
                // An answer that isn't the expected JSON is a failed conversion too.
                e.printStackTrace();
                onFail(conversionsModelClass);
            }
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
            int index = conversionsList.indexOf(conversionsModelClass);
            conversionsModelClass.setStatus("2");
            // For example, 300 of 1200 bytes gives 300 * 100 / 1200 = 25. Each progress callback
            // also writes the model to the database.
            int progressUpload = (int) (bytesWritten * 100L / totalSize);
            conversionsModelClass.setUploadProgress(progressUpload);
            databaseHandler.updateConversion(conversionsModelClass);
            conversionsList.set(index, conversionsModelClass);
            notifyItemChanged(index);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Any HTTP error or timeout marks the job failed, so the row offers a retry.
            onFail(conversionsModelClass);
        }
    }
}
