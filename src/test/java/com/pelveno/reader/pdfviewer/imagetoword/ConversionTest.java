/*
 * Drives conversion jobs through Home against a local server started for each test, with its
 * address passed through the imagetoword.server property. Jobs are inserted directly as rows with
 * status "1", Home is started, and the tests wait for the newest row to reach "4" (done) or "0"
 * (failed). They check the formats of the produced files and the retry rules for a failed job.
 * They also check that a job is posted only once however often its row is bound, and that a failed
 * download ends with a done message and no file.
 */
package com.pelveno.reader.pdfviewer.imagetoword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelveno.reader.pdfviewer.imagetoword.activities.HomeActivity;
import com.pelveno.reader.pdfviewer.imagetoword.adapter.ConversionListAdapter;
import com.pelveno.reader.pdfviewer.imagetoword.utility.Constants;
import com.pelveno.reader.pdfviewer.imagetoword.utility.Utility;
import com.pelveno.reader.pdfviewer.imagetoword.webapis.DownLoadGetTask;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipFile;

import stubs.ConvertServer;

/** A job with status "1" goes through the conversion server stand-in, or fails to retry. */
public class ConversionTest extends HomeTestBase {
    private ConvertServer server;

    @Before
    public void startServer() throws Exception {
        server = new ConvertServer(0);
        // Set before every test, so each URL built by Constants points at this server.
        System.setProperty("imagetoword.server", "http://localhost:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private String status() {
        // Rows come newest first, so get(0) is the job added last.
        return db.getAllConversions().get(0).getStatus();
    }

    @Test
    public void photosBecomeDocxAndDocFiles() throws Exception {
        addJob(photo("DCIM/cat.jpg"), "cat.docx", "1");
        HomeActivity home = home();
        waitFor(() -> status().equals("4"));
        addJob(photo("DCIM/dog.jpg"), "dog.doc", "1");
        // A new Home is started so that the second pending job is picked up.
        home = home();
        waitFor(() -> status().equals("4"));

        // Index 1 is the older cat job, whose .docx target is a ZIP package.
        File docx = new File(db.getAllConversions().get(1).getToPath());
        try (ZipFile zip = new ZipFile(docx)) {
            // A .docx must hold word/document.xml, and the embedded photo must appear under
            // word/media.
            assertNotNull(zip.getEntry("word/document.xml"));
            assertNotNull(zip.getEntry("word/media/image1.jpeg"));
        }
        // Index 0 is the dog job; its .doc output is checked as RTF text carrying a JPEG picture.
        String rtf = new String(Files.readAllBytes(new File(db.getAllConversions().get(0).getToPath()).toPath()));
        assertTrue(rtf.startsWith("{\\rtf1") && rtf.contains("\\jpegblip"));
        // The finished row's message shows the output size as formatted by Utility.getFileSize.
        assertEquals(Utility.getFileSize(docx), ((TextView) row(home, 1).findViewById(R.id.msg)).getText().toString());
        // After a finished conversion, Home shows a dialog that contains the rate button.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnRateNow));
    }

    @Test
    public void failedJobRetriesOnlyWithNetworkAndSource() throws Exception {
        // A file with a photo name but text content makes the conversion fail.
        File notImage = new File(photo("DCIM/x.jpg").getParent(), "bad.jpg");
        Files.write(notImage.toPath(), "not a photo".getBytes());
        addJob(notImage, "bad.docx", "1");
        HomeActivity home = home();
        // Status "0" marks failure, which is when the retry icon must be visible.
        waitFor(() -> status().equals("0"));
        View retry = row(home, 0).findViewById(R.id.retry_iv);
        assertEquals(View.VISIBLE, retry.getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isNetworkConnected is false, so the retry must stop with the
        // no-internet toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        retry.performClick();
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

        // With the source gone, retry reports file not found and deletes the job, leaving the list
        // empty.
        notImage.delete();
        retry.performClick();
        assertEquals(app.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(db.getAllConversions().isEmpty());
        // The empty text is looked up through the list's parent, the page root.
        View page = (View) home.findViewById(R.id.recycler_view).getParent();
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_tv).getVisibility());

        // A pending job whose source is missing is removed as soon as Home starts, with its own
        // toast text.
        addJob(notImage, "bad.docx", "1");
        home();
        assertEquals("File not found  !!!", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getAllConversions().isEmpty());
    }

    @Test
    public void jobSendsOnceAndFailsOnAnUnreadableAnswer() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        // Port 0 lets the system pick a free loopback port, which is read back below to build the
        // base address.
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Counts every post to the convert endpoint and answers 200 with a four-byte body that
        // cannot be used as a result.
        busy.createContext("/convert-batch-win.php", exchange -> {
            posts.incrementAndGet();
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("busy".getBytes());
            exchange.close();
        });
        busy.start();
        System.setProperty("imagetoword.server", "http://localhost:" + busy.getAddress().getPort() + "/");
        try {
            HomeActivity home = home();
            addJob(photo("DCIM/cat.jpg"), "cat.docx", "1");
            // A separate adapter bound twice to the same row mimics the list redrawing while the
            // job runs.
            RecyclerView.Adapter adapter = new ConversionListAdapter(home);
            RecyclerView.ViewHolder holder = adapter.createViewHolder(home.findViewById(R.id.recycler_view), 0);
            adapter.bindViewHolder(holder, 0);
            adapter.bindViewHolder(holder, 0);
            waitFor(() -> status().equals("0"));
            // Exactly one post shows that binding the row again does not send the job a second
            // time.
            assertEquals(1, posts.get());
        } finally {
            busy.stop(0);
        }
    }

    @Test
    public void failedDownloadLeavesNoFileAndEnds() throws Exception {
        // No file may exist at this path once the task has finished.
        File target = new File(Constants.PARENT_DIR, "gone.docx");
        List<Object> messages = new ArrayList<>();
        // The main-looper handler collects each message's obj: the progress strings and the final
        // done.
        Handler handler = new Handler(Looper.getMainLooper(), message -> messages.add(message.obj));
        // This request is expected to fail, as the assertion below requires.
        new DownLoadGetTask(handler, target.getPath()).execute(Constants.geBaseURLImageToDoc() + "p3r68-cdx67/gone.docx");
        // done arrives even on failure, so waiting for it ends the test either way.
        waitFor(() -> messages.contains("done"));
        assertFalse(target.exists());
    }
}
