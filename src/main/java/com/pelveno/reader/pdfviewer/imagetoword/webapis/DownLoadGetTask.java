/*
 * Streams one HTTP response into a file on a background thread and reports progress to a Handler
 * owned by the caller. doInBackground copies the body in 8 KB chunks, sends a progress message
 * after each chunk, and deletes the file on any failure or short body. onPostExecute then always
 * sends the final done message on the main thread.
 */
package com.pelveno.reader.pdfviewer.imagetoword.webapis;

import android.os.AsyncTask;
import android.os.Handler;

import com.pelveno.reader.pdfviewer.imagetoword.utility.ResponseCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the url given to execute() into the path. While it runs it sends DOWNLOADING
 * messages "totalSize,downloadedSize"; at the end one holding "done". A failed download leaves
 * no file behind, so the handler can tell the two ends apart by the file.
 */
public class DownLoadGetTask extends AsyncTask<String, Void, Void> {
    private final Handler handler;
    private final String path;

    public DownLoadGetTask(Handler handler, String path) {
        this.handler = handler;
        this.path = path;
    }

    @Override
    protected Void doInBackground(String... urls) {
        File file = new File(path);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            int responseCode = connection.getResponseCode();
            // Any answer other than 200 goes to the catch below, which removes the file.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new IOException("HTTP " + responseCode);
            }
            // This is -1 when the server sends no length; the messages then carry -1 as the total
            // and the completeness check below is skipped.
            long totalSize = connection.getContentLengthLong();
            long downloadedSize = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    downloadedSize += read;
                    // Example: a 20000-byte body can give 20000,8192 then 20000,16384 then
                    // 20000,20000, although read may return fewer bytes per call and so send more
                    // messages.
                    handler.obtainMessage(ResponseCodes.DOWNLOADING, totalSize + "," + downloadedSize).sendToTarget();
                }
            } finally {
                connection.disconnect();
            }
            // A stream that ends early without an exception leaves fewer bytes than announced, so
            // the partial file is removed.
            if (totalSize >= 0 && downloadedSize != totalSize) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Also covers failures before the file was created; deleting a missing file simply
            // returns false.
            file.delete();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Sent after failures too, so the handler tells success from failure by whether the file
        // exists.
        handler.obtainMessage(ResponseCodes.DOWNLOADING, "done").sendToTarget();
    }
}
