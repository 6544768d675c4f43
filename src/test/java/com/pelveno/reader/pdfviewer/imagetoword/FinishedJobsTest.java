package com.pelveno.reader.pdfviewer.imagetoword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelveno.reader.pdfviewer.imagetoword.activities.HomeActivity;
import com.pelveno.reader.pdfviewer.imagetoword.utility.Constants;
import com.pelveno.reader.pdfviewer.imagetoword.utility.Utility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** A finished row opens its file, and its info dialog acts on the file and the job. */
public class FinishedJobsTest extends HomeTestBase {
    private File docx;
    private HomeActivity home;

    @Before
    public void finishedJob() throws Exception {
        docx = new File(Constants.PARENT_DIR, "ImageToWord/report.docx");
        docx.getParentFile().mkdirs();
        Files.write(docx.toPath(), new byte[12636]);
        addJob(photo("DCIM/report.jpg"), "report.docx", "4");
        home = home();
    }

    private Dialog info(int action) {
        row(home, 0).findViewById(R.id.info_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void assertProviderUri(Uri uri) {
        assertEquals(app.getString(R.string.file_provider_authority), uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/ImageToWord/report.docx"));
    }

    @Test
    public void rowOpensFileOrDropsItWhenVanished() {
        row(home, 0).findViewById(R.id.leftLayout).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertProviderUri(open.getData());

        docx.delete();
        row(home, 0).findViewById(R.id.filenameLL).performClick();
        assertEquals("File does not exist !!!", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getAllConversions().isEmpty());
    }

    @Test
    public void shareAndDetails() {
        info(R.id.share_file_rl);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertProviderUri(share.getParcelableExtra(Intent.EXTRA_STREAM));

        Dialog details = info(R.id.detail_iv_file_rl);
        assertEquals("report.docx", ((TextView) details.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("12.34 KB", ((TextView) details.findViewById(R.id.size_tv)).getText().toString());
        assertEquals(docx.getPath(), ((TextView) details.findViewById(R.id.location_tv)).getText().toString());
        assertEquals(Utility.lastModified(docx), ((TextView) details.findViewById(R.id.modified_tv)).getText().toString());
    }

    @Test
    public void renameNeedsNameThenRenamesFileAndJob() throws Exception {
        Dialog rename = info(R.id.rename_file_rl);
        EditText name = rename.findViewById(R.id.editTextRename);
        rename.findViewById(R.id.btnRename).performClick();
        assertEquals("Please input file name", name.getError().toString());

        File taken = new File(docx.getParent(), "taken.docx");
        Files.write(taken.toPath(), new byte[1]);
        for (String refused : new String[]{"taken", "no/folder"}) {
            name.setText(refused);
            rename.findViewById(R.id.btnRename).performClick();
            assertEquals("Please input another file name", name.getError().toString());
        }
        assertTrue(docx.exists() && taken.length() == 1);
        assertEquals(docx.getPath(), db.getAllConversions().get(0).getToPath());

        name.setText(" summary ");
        rename.findViewById(R.id.btnRename).performClick();
        File renamed = new File(docx.getParent(), "summary.docx");
        assertTrue(renamed.exists() && !docx.exists());
        assertEquals(renamed.getPath(), db.getAllConversions().get(0).getToPath());
        assertEquals("Renamed to summary.docx", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals("summary.docx", ((TextView) row(home, 0).findViewById(R.id.filename)).getText().toString());
    }

    @Test
    public void removeKeepsFileDeleteDropsIt() throws Exception {
        info(R.id.remove_file_rl);
        assertTrue(db.getAllConversions().isEmpty() && docx.exists());
        assertEquals(app.getString(R.string.file_remove), ShadowToast.getTextOfLatestToast());
        View page = (View) home.findViewById(R.id.recycler_view).getParent();
        assertEquals(View.VISIBLE, page.findViewById(R.id.empty_tv).getVisibility());

        addJob(docx, "report.docx", "4");
        home = home();
        info(R.id.delete_file_rl);
        assertTrue(db.getAllConversions().isEmpty());
        assertFalse(docx.exists());
        assertEquals(app.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());
    }
}
