/*
 * Hosts the writer fragment inside a navigation drawer and sends drawer items to other screens, a
 * document picker or a share chooser. onCreate wires the toolbar, the drawer toggle and the
 * progress bar and takes the shared Params from PhotoLab, which onResume then uses to enable menu
 * items before checking Google Play Services. A document picked through the drawer returns in
 * onActivityResult and is copied by the LoadFile task into the SD card path, with the progress bar
 * visible from onPreExecute until onPostExecute. The fragment locks or unlocks the drawer through
 * its callback.
 */
package com.quaderen.sedelnikoff.phototracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WriterActivity extends SingleFragmentActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        WriterFragment.Callbacks {
    /**
     * Request code handed to the Google Play Services error dialog in onResume.
     */
    private static final int REQUEST_ERROR = 0;
    /**
     * Request code for the document picker started from the load item; onActivityResult matches it
     * to start the copy.
     */
    private static final int REQUEST_EXPORT_FILE = 1;
    private ProgressBar mWriterProgressBar;
    private DrawerLayout mDrawer;
    private ActionBarDrawerToggle mToggle;
    private static final String TAG = "WriterActivity";

    /**
     * Указатель на коллекцию начальных параметров
     */
    private Params mParams;

    /**
     * Указатель на меню навигации
     */
    private Menu mNavigationMenu;
    /**
     * Fragment tag under which every error dialog is shown.
     */
    private static final String DIAL_ID = "com.quaderen.sedelnikoff.phototracker.0";


    /**
     * Copy task held by this instance, so onCreate can tell whether a copy is still running.
     */
    private LoadFile mLoadFile;

    /**
     * True unlocks the drawer and shows the toggle icon; false locks it closed and hides the icon,
     * and syncState redraws the toggle in both cases.
     */
    @Override //WriterFragment.Callbacks
    public void onDrawerListen(boolean mode) {
        if (mode) {
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mToggle.setDrawerIndicatorEnabled(true);
            mToggle.syncState();
        } else {
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mToggle.setDrawerIndicatorEnabled(false);
            mToggle.syncState();
        }
    }

    @Override //SingleFragmentActivity
    protected Fragment createFragment() {
        return new WriterFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These views must exist in the layout from getLayoutResId, because they are looked up
        // right after the base onCreate.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mWriterProgressBar = findViewById(R.id.WriterProgressBar);
        // The bar stays visible only while this instance's copy task is running; in every other
        // case it starts hidden.
        if (mLoadFile != null && mLoadFile.getStatus().equals(AsyncTask.Status.RUNNING))
            mWriterProgressBar.setVisibility(View.VISIBLE);
        else
            mWriterProgressBar.setVisibility(View.INVISIBLE);

        //Установка DrawerLayout для NavigationView
        mDrawer = findViewById(R.id.drawer_layout);
        mToggle = new ActionBarDrawerToggle(
                this, mDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawer.setDrawerListener(mToggle);
        mToggle.syncState();

        // Полуение указатель на параметры
        mParams = PhotoLab.get(this).getParams();

        NavigationView navigationView = findViewById(R.id.nav_view);
        mNavigationMenu = navigationView.getMenu();
        navigationView.setNavigationItemSelectedListener(this);
    }


    /**
     * Back closes an open drawer first and only leaves the screen when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override // NavigationView.OnNavigationItemSelectedListener
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.nav_db_files) {
            Intent i = new Intent(this, DBListActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_slideshow) {
            // Slideshow and map open only when PhotoLab reports the database exists; otherwise the
            // tap just closes the drawer.
            if (PhotoLab.get(this).isDBExist()) {
                Intent i = new Intent(this, ReaderActivity.class);
                startActivity(i);
            }
        } else if (id == R.id.nav_map) {
            if (PhotoLab.get(this).isDBExist()) {
                Intent i = new Intent(this, MaperActivity.class);
                startActivity(i);
            }
        } else if (id == R.id.nav_manage) {
            Intent i = new Intent(this, ParamsActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_load) {
            Intent picker;
            // Any openable document may be picked; whether it is a real file is checked in
            // onActivityResult.
            picker = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            picker.addCategory(Intent.CATEGORY_OPENABLE);
            picker.setType("*/*");
            startActivityForResult(picker, REQUEST_EXPORT_FILE);

        } else if (id == R.id.nav_upload) {
            // Sharing is skipped without a message when no file name is set or the path is not an
            // existing regular file.
            String dBFileName = mParams.getDBFileName();
            if (dBFileName != null) {
                File ef = new File(dBFileName);
                if (ef.exists() && ef.isFile()) {
                    // FileProvider turns the private path into a content URI; the authority string
                    // must match the one the provider is declared with.
                    Uri uri = FileProvider.getUriForFile(this, "com.quaderen.sedelnikoff.phototracker.provider", ef);
                    Intent sendfile = new Intent(Intent.ACTION_SEND);
                    sendfile.putExtra(Intent.EXTRA_STREAM, uri);
                    sendfile.setType("*/*");
                    // Checking for a receiving app avoids starting an intent nothing can handle
                    // and shows an error dialog instead.
                    if (sendfile.resolveActivity(getPackageManager()) != null)
                        startActivity(Intent.createChooser(sendfile, getString(R.string.send_to)));
                    else
                        ErrMsg(getString(R.string.runtime_error));
                }
            }
        }

        // The drawer is closed after every item, and returning true marks the selection as
        // handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result is dropped here, before the request code is even looked
        // at.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_EXPORT_FILE) {
            Uri uri = data.getData();
            // The copy starts only when the picker returned a URI that points to a single file.
            if (uri != null && DocumentFile.fromSingleUri(this, uri).isFile()) {
                mLoadFile = new LoadFile();
                mLoadFile.execute(uri);
            } else
                ErrMsg(getString(R.string.not_file));
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Диалог с сообщением об ошибке
     *
     * @param msg сообщение
     */
    protected void ErrMsg(String msg) {
        FragmentManager fm = getSupportFragmentManager();
        AlertFragment alertDialog = AlertFragment.newInstance(AlertFragment.ARG_WARNING, msg);
        alertDialog.show(fm, DIAL_ID);
    }

    /**
     * Установка состояние меню навигации
     */
    private void setNavigationMenu() {
        // Every item depends on isKey; load and upload also require isSDCard, so both must be true
        // for those two.
        mNavigationMenu.findItem(R.id.nav_db_files).setEnabled(mParams.isKey(this));
        mNavigationMenu.findItem(R.id.nav_slideshow).setEnabled(mParams.isKey(this));
        mNavigationMenu.findItem(R.id.nav_map).setEnabled(mParams.isKey(this));
        mNavigationMenu.findItem(R.id.nav_load).setEnabled(mParams.isKey(this) && mParams.isSDCard());
        mNavigationMenu.findItem(R.id.nav_upload).setEnabled(mParams.isKey(this) && mParams.isSDCard());
    }

    @Override
    protected void onResume() {
        super.onResume();
        setNavigationMenu();

        // Проверить Google Play Services
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Any code other than SUCCESS shows the Play Services error dialog, and cancelling that
        // dialog finishes the activity.
        final int code = apiAvailability.isGooglePlayServicesAvailable(this);
        if (code != ConnectionResult.SUCCESS) {
            apiAvailability.getErrorDialog(this, code, REQUEST_ERROR, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            }).show();
        }
    }

    /**
     * Copies the document at the given URI into the SD card directory under its display name,
     * returning false and keeping the exception when an IOException occurs.
     */
    private class LoadFile extends AsyncTask<Uri, Void, Boolean> {
        /**
         * Set only in the catch block, so it is never null when the result is false.
         */
        Exception mException;
        File target;

        @Override
        protected void onPreExecute() {
            mWriterProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Uri... params) {
            try {
                PhotoLab photoLab = PhotoLab.get(getApplicationContext());
                // The target name comes from the document's display name, which the picker side
                // controls.
                target = new File(
                        photoLab.getSDcardPath(),
                        DocumentFile.fromSingleUri(getApplicationContext(), params[0]).getName());
                File baseDir = new File(photoLab.getSDcardPath(), ".").getCanonicalFile();
                File targetParent = target.getCanonicalFile().getParentFile();
                // Comparing canonical paths keeps the copy inside the SD card directory: a name
                // such as "../x" resolves to a parent above baseDir, so the equality fails and the
                // copy stops with the not_file message.
                if (targetParent == null || !targetParent.equals(baseDir))
                    throw new IOException(getString(R.string.not_file));

                // Both streams are closed on failure too
                try (InputStream fis = getContentResolver().openInputStream(params[0])) {
                    // When the resolver returns no stream nothing is copied, yet the task still
                    // reports success.
                    if (fis != null) {
                        try (FileOutputStream out = new FileOutputStream(target)) {
                            FileUtils.WriteBuf(fis, out);
                        }
                    }
                }

            } catch (IOException ioe) {
                mException = ioe;
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The bar is hidden whatever the outcome, before the success toast or the error dialog
            // appears.
            if (mWriterProgressBar != null)
                mWriterProgressBar.setVisibility(View.INVISIBLE);
            if (result) {
                Toast.makeText(getApplicationContext(), R.string.copying_completed, Toast.LENGTH_LONG).show();
            } else {
                FragmentManager fm = getSupportFragmentManager();
                // On failure the error dialog shows the IOException message, such as the not_file
                // text thrown by the path check.
                if (fm != null)
                    ErrMsg(mException.getMessage());
            }
        }
    }

    /**
     * Layout inflated by the base activity; it has to supply the toolbar, drawer, navigation view
     * and progress bar that onCreate looks up.
     */
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_writer;
    }
}
