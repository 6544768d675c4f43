package com.pelveno.reader.pdfviewer.imagetoword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.pelveno.reader.pdfviewer.imagetoword.activities.FileExploreActivity;
import com.pelveno.reader.pdfviewer.imagetoword.activities.HomeActivity;
import com.pelveno.reader.pdfviewer.imagetoword.model.ConversionsModelClass;
import com.pelveno.reader.pdfviewer.imagetoword.utility.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The tabs, the Images page and Select file turn a picked photo into a job. */
public class PhotosTest extends HomeTestBase {

    private static void pick(GridView grid, int position, int format) {
        grid.getAdapter().getView(position, null, grid).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(format);
    }

    @Test
    public void tabsAndPagerStayInStep() throws Exception {
        HomeActivity home = home();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        ViewPager pager = home.findViewById(R.id.pager);
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void selectFileListsJpegsAndPickAddsDocxJob() throws Exception {
        File photo = photo("DCIM/a.jpg");
        photo("Pictures/trip/b.JPEG");
        Files.write(new File(Constants.PARENT_DIR, "DCIM/c.png").toPath(), new byte[1]);
        Files.write(new File(Constants.PARENT_DIR, "notes.txt").toPath(), new byte[1]);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);

        home.findViewById(R.id.select_file).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        controller.pause();
        FileExploreActivity explorer = Robolectric.buildActivity(FileExploreActivity.class, intent).setup().get();
        GridView grid = explorer.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        int index = grid.getAdapter().getItem(0).equals(photo) ? 0 : 1;

        pick(grid, index, 1);
        ConversionsModelClass job = db.getAllConversions().get(0);
        assertEquals(1, job.getTo());
        assertEquals("1", job.getStatus());
        assertEquals(new File(Constants.PARENT_DIR, "ImageToWord/a.docx").getPath(), job.getToPath());
        assertTrue(explorer.isFinishing());
        controller.resume();
        assertEquals(0, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void withNoPhotosImagesSaysSoAndSelectFileToastsAndCloses() throws Exception {
        HomeActivity home = home();
        View page = (View) home.findViewById(R.id.grid_view).getParent();
        waitFor(() -> page.findViewById(R.id.empty_tv).getVisibility() == View.VISIBLE);

        home.findViewById(R.id.select_file).performClick();
        FileExploreActivity explorer = Robolectric.buildActivity(FileExploreActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(explorer::isFinishing);
        assertEquals("PDF file not found !!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickOnImagesPageAddsDocJobAndShowsConversions() throws Exception {
        photo("DCIM/a.jpg");
        HomeActivity home = home();
        ViewPager pager = home.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        GridView grid = home.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter() != null);

        pick(grid, 0, 0);
        assertEquals(new File(Constants.PARENT_DIR, "ImageToWord/a.doc").getPath(), db.getAllConversions().get(0).getToPath());
        assertEquals(0, pager.getCurrentItem());
        assertFalse(home.isFinishing());
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
