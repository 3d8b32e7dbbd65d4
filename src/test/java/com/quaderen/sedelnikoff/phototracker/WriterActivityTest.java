package com.quaderen.sedelnikoff.phototracker;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WriterActivityTest {
    private Application mApp;
    private WriterActivity mActivity;

    @Before
    public void setUp() {
        mApp = TestSupport.host();
        mActivity = Robolectric.buildActivity(WriterActivity.class).setup().get();
    }

    // Start, two fixes over two timer periods, Stop
    @Test
    public void recordsFramesWithFixesAndLocksTheDrawerMeanwhile() {
        DrawerLayout drawer = mActivity.findViewById(R.id.drawer_layout);
        mActivity.findViewById(R.id.StartButton).performClick();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));

        LocationManager locationManager = mApp.getSystemService(LocationManager.class);
        shadowOf(locationManager).simulateLocation(fix(55.75, 37.61));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(locationManager).simulateLocation(fix(59.93, 30.31));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        mActivity.findViewById(R.id.StartButton).performClick();

        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        PhotoLab photoLab = PhotoLab.get(mApp);
        assertTrue(photoLab.isDBExist());
        DatabaseHelper.GeoCursor cursor = photoLab.getGeoFromCursor();
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(55.75, cursor.getGeo().getLatitude(), 1e-9);
        cursor.moveToNext();
        assertEquals(30.31, cursor.getGeo().getLongitude(), 1e-9);
        Cursor photo = new DatabaseHelper(mApp, photoLab.getParams().getDBFileName())
                .getPhoto(cursor.getGeo().getPhotoId());
        assertTrue(photo.moveToFirst());
        cursor.close();
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    // Without the key only the settings stay open
    @Test
    public void gatedItemsAreDisabledWithoutTheKey() {
        assertTrue(TestSupport.item(mActivity, R.id.nav_manage).isEnabled());
        for (int id : new int[]{R.id.nav_db_files, R.id.nav_slideshow, R.id.nav_map, R.id.nav_load, R.id.nav_upload})
            assertFalse(TestSupport.item(mActivity, id).isEnabled());
    }

    // A picked document is copied into the SD card folder; a folder is refused
    @Test
    public void loadCopiesThePickedFileAndRefusesAFolder() throws Exception {
        File storage = TestSupport.storage();
        byte[] bytes = {1, 2, 3, 4};
        Files.write(new File(storage, "trip.db").toPath(), bytes);

        pick(DocumentsContract.buildDocumentUri(TestSupport.STORAGE, "root/trip.db"));
        assertArrayEquals(bytes, Files.readAllBytes(new File(PhotoLab.get(mApp).getSDcardPath(), "trip.db").toPath()));
        assertEquals(mApp.getString(R.string.copying_completed), ShadowToast.getTextOfLatestToast());

        pick(DocumentsContract.buildDocumentUri(TestSupport.STORAGE, "root"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.not_file), shadowOf(dialog).getMessage());
    }

    private void pick(Uri uri) {
        mActivity.onNavigationItemSelected(TestSupport.item(mActivity, R.id.nav_load));
        Intent picker = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(mActivity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The current track goes out through the FileProvider, or an error when no app takes it
    @Test
    public void uploadSendsTheCurrentTrackThroughTheProvider() {
        File track = TestSupport.track("send.db", new double[]{55.0, 37.0});
        PhotoLab.get(mApp).setCurrentDB(track);

        mActivity.onNavigationItemSelected(TestSupport.item(mActivity, R.id.nav_upload));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.runtime_error), shadowOf(dialog).getMessage());

        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.packageName = "org.example.receiver";
        receiver.activityInfo.name = "org.example.receiver.Receive";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("*/*"), receiver);
        mActivity.onNavigationItemSelected(TestSupport.item(mActivity, R.id.nav_upload));
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.quaderen.sedelnikoff.phototracker.provider/tracks/send.db"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
