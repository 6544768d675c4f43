/*
 * Shared app-wide values: preference keys, the storage root that is scanned and written to, the
 * parsed ad list and the server addresses.
 */
package com.pelveno.reader.pdfviewer.imagetoword.utility;

import android.os.Environment;

import com.pelveno.reader.pdfviewer.imagetoword.model.DataProvider;

import java.io.File;
import java.util.ArrayList;

public class Constants {
    /**
     * Preference keys in "imagetoword": TERMS is the accepted privacy policy, ADDOWNLOAD the
     * stored ad feed.
     */
    public static final String TERMS = "terms";
    public static final String ADDOWNLOAD = "addownload";

    /**
     * Folder that is scanned for photos; the converted files go to its ImageToWord folder.
     */
    public static File PARENT_DIR = Environment.getExternalStorageDirectory();

    /**
     * Ad feed entries whose app is not installed, filled by HomeActivity.
     */
    public static ArrayList<DataProvider> adDataProviders = new ArrayList<>();

    /**
     * The conversion server's address, ending in "/". The setting "imagetoword.server" points it
     * elsewhere; it defaults to this machine.
     */
    public static String geBaseURLImageToDoc() {
        // The property is read on every call, so setting it before a screen starts redirects all
        // later requests.
        return System.getProperty("imagetoword.server", "http://localhost:8080/");
    }

    /**
     * The ad feed (a photoset JSON), served beside the conversion server.
     */
    public static String getAdFeedURL() {
        // Built from the current base on each call, so it follows the same property.
        return geBaseURLImageToDoc() + "ad-feed.json";
    }
}
