package com.pelveno.reader.pdfviewer.imagetoword;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelveno.reader.pdfviewer.imagetoword.activities.HomeActivity;
import com.pelveno.reader.pdfviewer.imagetoword.database.DatabaseHandler;
import com.pelveno.reader.pdfviewer.imagetoword.model.ConversionsModelClass;
import com.pelveno.reader.pdfviewer.imagetoword.utility.Constants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * Test helper: storage granted, and Home started on it. The storage root is one folder emptied per
 * test, as the FileProvider keeps the first root that it sees.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HomeTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected DatabaseHandler db;

    @Before
    public void grantStorage() throws IOException {
        Path root = Paths.get("target", "storage").toAbsolutePath();
        if (Files.exists(root)) {
            Files.walk(root).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(root));
        Constants.PARENT_DIR = Environment.getExternalStorageDirectory();
        Constants.adDataProviders.clear();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        db = new DatabaseHandler(app);
    }

    protected HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for what background threads post to it. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    protected File photo(String path) throws IOException {
        File file = new File(Constants.PARENT_DIR, path);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    protected void addJob(File from, String toName, String status) {
        db.addConversion(new ConversionsModelClass(0, from.getPath(),
                new File(Constants.PARENT_DIR, "ImageToWord/" + toName).getPath(), status, toName.endsWith("docx") ? 1 : 0, null, 0, 0));
    }

    protected static View row(HomeActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
