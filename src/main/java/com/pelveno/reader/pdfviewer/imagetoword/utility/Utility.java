/*
 * Stateless helpers used across screens: dialogs and toasts, a recursive photo scan, network and
 * install checks, the ad fetch and ad dialog, and file size, extension and date formatting. The ad
 * pieces meet through shared state. flickerAd stores the raw feed in preferences, Home turns it
 * into Constants.adDataProviders, and interstitialAdShow picks from that list. Only flickerAd is
 * asynchronous, and its callback writes through the application context rather than the activity.
 */
package com.pelveno.reader.pdfviewer.imagetoword.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelveno.reader.pdfviewer.imagetoword.model.DataProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import cz.msebera.android.httpclient.Header;

public class Utility {

    public static Dialog loadingDialogShowFlickr(Activity activity, String message) {
        // Indeterminate and not cancelable, so it stays up until loadingDialogDismissFlickr closes
        // it.
        return ProgressDialog.show(activity, null, message, true, false);
    }

    public static void loadingDialogDismissFlickr(Dialog dialog) {
        // Does nothing for null or for a dialog that is already dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Adds to files every file under dir, at any depth, whose extension is one of the parts of
     * extension split on "/" (e.g. "jpg/jpeg"), in any case.
     */
    public static void loadFileList(File dir, ArrayList<File> files, String extension) {
        File[] list = dir.listFiles();
        // listFiles returns null for an unreadable folder or a non-folder, so that branch is
        // skipped rather than ending the whole scan.
        if (list == null) {
            return;
        }
        for (File file : list) {
            if (file.isDirectory()) {
                loadFileList(file, files, extension);
            } else {
                // Example: "jpg/jpeg" yields jpg and jpeg, so IMG.JPG and b.jpeg match, while a
                // name with no dot has an empty extension and matches neither.
                for (String ext : extension.split("/")) {
                    if (getFileExtension(file).equalsIgnoreCase(ext)) {
                        files.add(file);
                        // Stops at the first match, so a file is added once even if an extension
                        // repeats in the list.
                        break;
                    }
                }
            }
        }
    }

    public static void ToastMassage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ad stand-in: a plain dialog naming one of the apps in Constants.adDataProviders, with Install
     * (its store page) and Close. Shows nothing while that list is empty.
     */
    public static void interstitialAdShow(final Activity activity) {
        // With no feed stored or parsed the list is empty, and nothing is shown.
        if (Constants.adDataProviders.isEmpty()) {
            return;
        }
        // Picks an index from 0 to size-1 at random, so repeated calls can show different apps.
        final DataProvider dataProvider = Constants.adDataProviders.get(new Random().nextInt(Constants.adDataProviders.size()));
        new AlertDialog.Builder(activity)
                .setTitle(dataProvider.getappname())
                .setMessage("Try " + dataProvider.getappname() + " for free.")
                .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the store details page for the chosen entry's package name, which
                        // is the address the test checks.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + dataProvider.getpackagename())));
                    }
                })
                .setNegativeButton("Close", null)
                .show();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Fetches the ad feed and stores its body under Constants.ADDOWNLOAD in "imagetoword"; a failed
     * fetch stores nothing.
     */
    public static void flickerAd(Activity activity) {
        // The callback can run after the activity is gone, so only the application context is
        // kept.
        final Context context = activity.getApplicationContext();
        new AsyncHttpClient().get(Constants.getAdFeedURL(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the default charset and saved with apply(), which
                // writes asynchronously; a later successful fetch overwrites it.
                context.getSharedPreferences("imagetoword", Context.MODE_PRIVATE).edit()
                        .putString(Constants.ADDOWNLOAD, new String(responseBody)).apply();
            }

            // Failures store nothing, so a later start still finds no feed and fetches again.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    public static boolean isAppInstalled(String packageName, Context context) {
        // Any info returned means the app is installed; only NameNotFoundException is taken to
        // mean it is not.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Size in B, KB, MB or GB with two decimals, e.g. "12.34 KB".
     */
    public static String getFileSize(File file) {
        double size = file.length();
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 while the value is at least 1024 and a larger unit remains. Example:
        // 12640 bytes gives 12.34 KB, an empty or missing file gives 0.00 B, and anything beyond
        // GB stays in GB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot whatever the device language.
        return String.format(Locale.US, "%.2f %s", size, units[unit]);
    }

    /**
     * The part of the name after its last dot, or "" when it has none.
     */
    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Example: archive.tar.gz gives gz, .hidden gives hidden and README gives an empty string.
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    public static String lastModified(File file) {
        // hh with a gives a 12-hour clock with AM/PM, in the device's default time zone.
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(new Date(file.lastModified()));
    }
}
