/*
 * Hosts the main two-tab pager (Conversions and Images) and a button that opens the file picker
 * for images. On Android M and later, setup waits for write-storage permission. Without it the
 * activity closes. Once access is allowed, loadAdvertise builds the pager and links it to the
 * tabs. It registers this activity as the static tab-change listener of ImagesFilesListAdapter and
 * shows an interstitial ad. It then either fetches ad data or parses a cached JSON copy from
 * preferences into Constants.adDataProviders. Pressing back opens a rating dialog, and only its
 * negative button closes the app.
 */
package com.pelveno.reader.pdfviewer.imagetoword.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.pelveno.reader.pdfviewer.imagetoword.R;
import com.pelveno.reader.pdfviewer.imagetoword.adapter.ImagesFilesListAdapter;
import com.pelveno.reader.pdfviewer.imagetoword.adapter.PagerAdapter;
import com.pelveno.reader.pdfviewer.imagetoword.model.DataProvider;
import com.pelveno.reader.pdfviewer.imagetoword.utility.Constants;
import com.pelveno.reader.pdfviewer.imagetoword.utility.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener, ImagesFilesListAdapter.ChangeTabDoc {
    TabLayout tabLayout;
    ViewPager viewPager;
    PagerAdapter pagerAdapter;

    ImageView selectFileIV;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        selectFileIV = findViewById(R.id.select_file);
        selectFileIV.setOnClickListener(this);

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Conversions"));
        tabLayout.addTab(tabLayout.newTab().setText("Images"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = findViewById(R.id.pager);

        // From API 23 on, storage access is a runtime permission. The pager is built only once it
        // is granted, either here or in onRequestPermissionsResult with request code 3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        3);
            } else {
                loadAdvertise();
            }
        } else {
            loadAdvertise();
        }
    }

    /**
     * Back no longer closes the activity directly. "Rate us" opens the store page and leaves this
     * screen open, while "No, Thanks" finishes it.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Rate this app");
        builder.setMessage("If you enjoying this app, please take a moment to rate it on Google Play. Thank you for your support!");

        builder.setPositiveButton("Rate us", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String link = "https://play.google.com/store/apps/details?id="+getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(link));
                startActivity(i);
            }
        });

        builder.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void loadAdvertise() {
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);

        // These two listeners keep the tabs and the pager in step in both directions, whether the
        // user swipes or taps a tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The adapter holds this listener statically, so a click in a list can call
        // changeTabPositionDoc and jump back to the first tab.
        ImagesFilesListAdapter.setOnClickChangeTabListener(this);

        Utility.interstitialAdShow(this);

        SharedPreferences sharedPreferences = getSharedPreferences("imagetoword", MODE_PRIVATE);
        // A null value means no ad data has been cached under ADDOWNLOAD yet. In that case a fetch
        // starts, but only when the network is up.
        if (sharedPreferences.getString(Constants.ADDOWNLOAD, null) == null) {
            if (Utility.isNetworkConnected(this)) {
                Utility.flickerAd(this);
            }
        } else {
            try {
                // An empty cached string is read as having nothing to parse.
                String adData = sharedPreferences.getString(Constants.ADDOWNLOAD, "");
                if (!adData.equalsIgnoreCase("")) {
                    JSONObject jsonObject = new JSONObject(adData);
                    // The cached JSON is expected to look like {"photoset":{"photo":[...]}}. A
                    // missing key throws JSONException, which the catch below handles.
                    JSONArray jsonArray = jsonObject.getJSONObject("photoset").getJSONArray("photo");

                    for (int l = 0; l < jsonArray.length(); l++) {
                        JSONObject object = jsonArray.getJSONObject(l);
                        DataProvider dataProvider = new DataProvider();
                        // The title holds fields split on "_": index 1 is the package and index 2
                        // the app name, so "x_pkg.name_Reader" gives "pkg.name" and "Reader". An
                        // entry without both is skipped.
                        String title[] = object.getString("title").split("_");
                        if (title.length < 3)
                            continue;
                        String packageName = title[1];
                        String appName = title[2];

                        // Apps already on the device are left out, so only apps not yet installed
                        // are added to the ad list.
                        boolean isInstalled = Utility.isAppInstalled(packageName, this);
                        if (!isInstalled) {
                            dataProvider.setfarm(object.getString("farm"));
                            dataProvider.setid(object.getString("id"));
                            dataProvider.setserverid(object.getString("server"));
                            dataProvider.setsecret(object.getString("secret"));
                            dataProvider.setpackagename(packageName);
                            dataProvider.setappname(appName);
                            // Constants.adDataProviders is shared static state. This method only
                            // appends to it and never clears it.
                            Constants.adDataProviders.add(dataProvider);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, as when the request is interrupted, counts as a denial and closes
        // the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Utility.ToastMassage(getApplicationContext(), "You can access storage");
            loadAdvertise();
        } else {
            Utility.ToastMassage(getApplicationContext(), getResources().getString(R.string.permission_storage));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_file:
                // Opens the single-file grid with the extension filter "jpg/jpeg".
                // FileExploreActivity shows the "noMsg" text when nothing matches.
                Intent intent = new Intent(getApplicationContext(), FileExploreActivity.class);
                intent.putExtra("extension", "jpg/jpeg");
                intent.putExtra("noMsg", "PDF file not found !!!");
                startActivity(intent);
                break;
        }
    }

    /**
     * Called from the adapter through the static listener, and switches the pager to position 0,
     * the Conversions tab.
     */
    @Override
    public void changeTabPositionDoc() {
        viewPager.setCurrentItem(0);
    }
}
