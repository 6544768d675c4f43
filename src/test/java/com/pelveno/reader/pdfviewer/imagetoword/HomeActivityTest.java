package com.pelveno.reader.pdfviewer.imagetoword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;

import com.pelveno.reader.pdfviewer.imagetoword.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Home's storage permission and its rate dialog on back. */
public class HomeActivityTest extends HomeTestBase {

    private HomeActivity answer(int result) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(3, shadowOf(home).getLastRequestedPermission().requestCode);
        home.onRequestPermissionsResult(3, permissions, new int[]{result});
        return home;
    }

    @Test
    public void storagePermissionLoadsPagesOrClosesHome() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity granted = answer(PackageManager.PERMISSION_GRANTED);
        assertEquals("You can access storage", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((ViewPager) granted.findViewById(R.id.pager)).getAdapter().getCount());

        HomeActivity denied = answer(PackageManager.PERMISSION_DENIED);
        assertEquals(app.getString(R.string.permission_storage), ShadowToast.getTextOfLatestToast());
        assertNull(((ViewPager) denied.findViewById(R.id.pager)).getAdapter());
        assertTrue(denied.isFinishing());
    }

    @Test
    public void backAsksForRatingThenRatesOrCloses() throws Exception {
        HomeActivity home = home();
        home.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), rate.getDataString());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(home.isFinishing());
    }
}
