package com.quaderen.sedelnikoff.phototracker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.function.BooleanSupplier;

import storage.FolderDocumentsProvider;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for every test (device id, granted permissions, a fresh PhotoLab) and track files. */
final class TestSupport {
    static final String STORAGE = "com.quaderen.sedelnikoff.phototracker.test.storage";

    private TestSupport() {
    }

    static Application host() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        PhotoLab.sPhotoLab = null;
        // AsyncTask's background part runs on the calling thread; its result still goes through the looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return app;
    }

    // A track file in PhotoLab's folder: one frame a point {latitude, longitude}, a minute apart
    static File track(String name, double[]... points) {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(PhotoLab.get(app).getDBPath(), name);
        file.getParentFile().mkdirs();
        DatabaseHelper helper = new DatabaseHelper(app, file.getAbsolutePath());
        for (int i = 0; i < points.length; i++) {
            long photoId = helper.insertPhoto(new byte[]{(byte) i});
            helper.insertGeo(photoId, 0, 60_000L * (i + 1), 60_000L * (i + 1), points[i][0], points[i][1]);
        }
        helper.closeDB();
        return file;
    }

    // The stand-in storage provider that the system pickers would serve, and its folder
    static File storage() {
        ProviderInfo info = new ProviderInfo();
        info.authority = STORAGE;
        Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info);
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "storage");
    }

    // Runs the drawer's handler for an item, then starts the activity that it asked for
    static <T extends Activity> ActivityController<T> open(WriterActivity writer, int itemId, Class<T> type) {
        writer.onNavigationItemSelected(item(writer, itemId));
        Intent intent = shadowOf(writer).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup();
    }

    static MenuItem item(WriterActivity writer, int itemId) {
        return ((NavigationView) writer.findViewById(R.id.nav_view)).getMenu().findItem(itemId);
    }

    // Lets the main looper run until the condition holds (loaders work on their own threads)
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
