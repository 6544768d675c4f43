/*
 * Exercises the ad path end to end with Robolectric. The first test seeds a stored feed and marks
 * one advertised package as installed. It then starts Home and checks that only the other app
 * remains, that the dialog names it and that Install opens its store page. The second test stores
 * nothing and checks that Home fetches the feed from the local server named by the
 * imagetoword.server property and saves the body unchanged.
 */
package com.pelveno.reader.pdfviewer.imagetoword;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.pelveno.reader.pdfviewer.imagetoword.activities.HomeActivity;
import com.pelveno.reader.pdfviewer.imagetoword.utility.Constants;
import com.pelveno.reader.pdfviewer.imagetoword.utility.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.ConvertServer;

/** The ad feed is fetched once, then parsed on Home's start into the apps to show. */
public class AdsTest extends HomeTestBase {

    /**
     * The same preference file that Utility.flickerAd writes and Home reads.
     */
    private final SharedPreferences preferences = app.getSharedPreferences("imagetoword", Context.MODE_PRIVATE);

    private static String feed() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs", "ad-feed.json")));
    }

    @Test
    public void storedFeedKeepsAppsNotInstalledAndShowsOne() throws Exception {
        // Prepends an entry that has only a title; the count of 1 below shows it is dropped along
        // with the installed app.
        String withBanner = feed().replace("\"photo\": [", "\"photo\": [{\"title\": \"banner\"}, ");
        // commit() writes synchronously, so the feed is in place before Home starts.
        preferences.edit().putString(Constants.ADDOWNLOAD, withBanner).commit();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.scanner";
        // Registers the package with the shadow package manager, so isAppInstalled reports it
        // present and Home leaves it out.
        shadowOf(app.getPackageManager()).installPackage(installed);

        HomeActivity home = home();
        assertEquals(1, Constants.adDataProviders.size());
        assertEquals("com.example.notes", Constants.adDataProviders.get(0).getpackagename());
        Utility.interstitialAdShow(home);
        AlertDialog ad = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Quick Notes", shadowOf(ad).getTitle().toString());
        ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notes",
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void withNothingStoredHomeFetchesTheFeed() throws Exception {
        ConvertServer server = new ConvertServer(0);
        // Set before home(), because the feed URL is read from the property at fetch time.
        System.setProperty("imagetoword.server", "http://localhost:" + server.port() + "/");
        try {
            home();
            // Both the fetch and apply() are asynchronous, so the test polls instead of asserting
            // at once.
            waitFor(() -> preferences.contains(Constants.ADDOWNLOAD));
            assertEquals(feed(), preferences.getString(Constants.ADDOWNLOAD, null));
        } finally {
            server.stop();
        }
    }
}
