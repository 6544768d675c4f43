package com.pelveno.reader.pdfviewer.imagetoword;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a start: finds the launcher activity through the PackageManager from the
 * app's manifest, starts it and prints the activity and the texts its screen shows.
 * Run alone: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
                launcher.setClassName(context, info.activityInfo.name)).setup().get();
        System.out.println("Started " + activity.getClass().getName());
        for (String text : TestViews.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
