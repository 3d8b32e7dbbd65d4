/*
 * Shows a recorded track on a map and lets the user step through its points. A loader fetches a
 * cursor of geo points while the map arrives separately, so updateUI draws only once both
 * mGeoCursor and mMap are set, whichever comes last. The seek bar indexes cursor rows. Moving it
 * by drag, by the step buttons or by a result from ReaderActivity repositions the cursor, then
 * moves the marker, loads the thumbnail and retitles the screen. getLatLng refreshes the shared
 * mGeo from the current row, later steps read that field, and MapView lifecycle events are
 * forwarded from the fragment's own.
 */
package com.quaderen.sedelnikoff.phototracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Date;

public class MaperFragment extends Fragment
        implements OnMapReadyCallback,
        LoaderManager.LoaderCallbacks<Cursor>{

    private MapView mMapView;
    private GoogleMap mMap;
    private SeekBar mTrackSeekBar;
    private TextView mBegTime;
    private TextView mEndTime;
    private ImageView mSmallImageView;
    private ProgressBar mMaperProgressBar;
    /**
     * Filled by the loader callbacks; its current position is the selected frame, and null means
     * no data yet.
     */
    private DatabaseHelper.GeoCursor mGeoCursor;
    /**
     * Row last read by getLatLng or onLoadFinished; setMarker, setSmallPhoto and the screen title
     * all read it.
     */
    private Geo mGeo;
    /**
     * Created in updateUI at the first located point and moved afterwards by setMarker.
     */
    private Marker mMarker;
    /**
     * Start and end times taken from the first and last rows; they stay 0 until a non-empty cursor
     * loads.
     */
    private long mMinTime = 0;
    private long mMaxTime = 0;

    /**
     * Matched in onActivityResult to recognise the reply from ReaderActivity.
     */
    private static final int REQUEST_PHOTO_POINTER = 1;

    /**
     * Класс PhotoPointerCursorLoader создан для загрузки информации о снимках (не самих фотографиях!).
     */
    private static class PhotoPointerCursorLoader extends SQLiteCursorLoader {

        PhotoPointerCursorLoader(Context context) {
            super(context);
        }

        @Override
        protected Cursor loadCursor() {
            // Runs in the loader's background; the cursor must be a DatabaseHelper.GeoCursor
            // because onLoadFinished casts it.
            return PhotoLab.get(getContext()).getGeoFromCursor();
        }
    }

    /**
     * Only one loader is started, so the id is not checked.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Метод обратного вызова менеджера загрузок
        return new PhotoPointerCursorLoader(getActivity());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // Метод обратного вызова менеджера загрузок
        // Устанавливаем значение поля &mGeoCursor равным значению курсора
        mGeoCursor = (DatabaseHelper.GeoCursor)cursor;
        // Трек без точек: времена остаются нулевыми
        if (mGeoCursor.moveToLast()) {
            // The last row gives the end time, then the first row gives the start time and the
            // initial mGeo.
            mMaxTime = mGeoCursor.getGeo().getCurrTime();
            mGeoCursor.moveToFirst();
            mGeo = mGeoCursor.getGeo();
            mMinTime = mGeo.getCurrTime();
        }
        // Draws only if the map is already ready; otherwise onMapReady does it.
        updateUI();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Метод обратного вызова менеджера загрузок
        // Устанавливаем значение поля mGeoCursor равным null
        mGeoCursor = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Draws now if the cursor has already loaded; otherwise onLoadFinished does it.
        updateUI();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView must receive the state bundle to save its own state.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained fragment keeps the cursor and times across rotation; only the views are
        // rebuilt in onCreateView.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Получение мнеджера загрузок и его инициализация
        LoaderManager loaderManager = getLoaderManager();
        // Results arrive later through onLoadFinished.
        loaderManager.initLoader(0, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_maper, container, false);
        mMaperProgressBar = view.findViewById(R.id.MaperProgressBar);
        // Visible until updateUI has both the map and the cursor.
        mMaperProgressBar.setVisibility(View.VISIBLE);
        mMapView = view.findViewById(R.id.MapView);
        mMapView.onCreate(savedInstanceState);
        // onMapReady is called with the map once it is ready.
        mMapView.getMapAsync(this);

        mSmallImageView = view.findViewById(R.id.SmallImageView);
        mSmallImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGeoCursor == null) return;
                Intent intent = new Intent(getActivity(), ReaderActivity.class);
                // The current cursor row is the frame shown; ReaderActivity can return a row index
                // through onActivityResult.
                intent.putExtra("photo_num", mGeoCursor.getPosition());
                startActivityForResult(intent, REQUEST_PHOTO_POINTER);
            }
        });

        mBegTime = view.findViewById(R.id.BegTime);
        mEndTime = view.findViewById(R.id.EndTime);

        mTrackSeekBar = view.findViewById(R.id.TrackSeekBar);
        mTrackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // До загрузки курсора и в треке без точек двигать нечего
                if (mGeoCursor == null || !mGeoCursor.moveToPosition(seekBar.getProgress())) return;
                // setMarker must run first, because its getLatLng refreshes mGeo from the new row,
                // which setSmallPhoto and the title then use; the frame number is one-based, so
                // progress 0 shows frame 1.
                setMarker();
                setSmallPhoto();
                getActivity().setTitle(PhotoLab.dateFormat.format(mGeo.getCurrTime())+" "
                     +getString(R.string.cadr)+String.valueOf(seekBar.getProgress()+1));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        Button addButton = view.findViewById(R.id.AddButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setProgress fires onProgressChanged, which moves the marker; the step stops at
                // getMax().
                if (mTrackSeekBar.getProgress() < mTrackSeekBar.getMax()) {
                    mTrackSeekBar.setProgress(mTrackSeekBar.getProgress() + 1);
                }
            }
        });

        Button subButton = view.findViewById(R.id.SubButton);
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step stops at 0; the listener then updates marker, photo and title.
                if (mTrackSeekBar.getProgress() > 0) {
                    mTrackSeekBar.setProgress(mTrackSeekBar.getProgress() - 1);
                }
            }
        });

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return view;
    }

    private void updateUI() {
        if ((mMap == null) || (mGeoCursor == null)) {
            return;
        }

        mMaperProgressBar.setVisibility(View.INVISIBLE);

        int position = 0;
        // Позиции курсора идут от 0 до getCount() - 1
        mTrackSeekBar.setMax(mGeoCursor.getCount() - 1);
        mBegTime.setText(PhotoLab.timeFormat.format(new Date(mMinTime)));
        mEndTime.setText(PhotoLab.timeFormat.format(new Date(mMaxTime)));

        PolylineOptions polylineOptions = new PolylineOptions();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        MarkerOptions markerOptions = null;
        LatLng latLng;
        int j = 0;

        // Walks every row, leaving out rows without a location from the line and the bounds; the
        // cursor moves, so it is repositioned below.
        for (mGeoCursor.moveToFirst(); !mGeoCursor.isAfterLast(); mGeoCursor.moveToNext()) {
            latLng = getLatLng();
            if (latLng != null) {
                j++;
                polylineOptions.add(latLng);
                builder.include(latLng);
                // The marker starts at the first located row, and that row becomes the default
                // position.
                if (markerOptions == null) {
                    markerOptions = new MarkerOptions()
                            .position(latLng)
                            .title(PhotoLab.timeSecFormat.format(new Date(mGeo.getCurrTime())))
                            .snippet(PhotoLab.shortDateFormat.format(new Date(mGeo.getCurrTime())));
                    mMarker = mMap.addMarker(markerOptions);
                    position = mGeoCursor.getPosition();
                }
            }
        }

        // With fewer than three located points, no line, camera move or seek position is set.
        if (j < 3) return;
        // Keeps a position already reached: a first located row of 2 and progress 5 give 5, while
        // progress 0 gives 2.
        position = Math.max(position, mTrackSeekBar.getProgress());
        mGeoCursor.moveToPosition(position);
        // If the value changes, onProgressChanged runs and updates the thumbnail and title.
        mTrackSeekBar.setProgress(position);

        mMap.addPolyline(polylineOptions);
        // Fits all located points with 100 px padding.
        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
        setMarker();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PHOTO_POINTER) {
            // Row index chosen in ReaderActivity, or 0 if the extra is absent; moving the seek bar
            // repositions the cursor and the marker.
            int i = data.getIntExtra("com.quaderen.devname.phototracker.photo_pointer", 0);
            mTrackSeekBar.setProgress(i);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    private LatLng getLatLng() {
        // Beyond either end of the cursor there is no row to read.
        if ((mGeoCursor == null) || mGeoCursor.isAfterLast() || mGeoCursor.isBeforeFirst()) {
            return null;
        }
        // As a side effect, mGeo follows the cursor row even when that row has no location.
        mGeo = mGeoCursor.getGeo();
        return mGeo.getLatLng();
    }

    private void setSmallPhoto (){
        new AsyncTask<Void, Void, Boolean>(){
            // Written on the background thread and read in onPostExecute on the main thread.
            Bitmap mBitmap;

            @Override
            protected Boolean doInBackground(Void... voids) {
                // Loads the photo off the main thread; mGeo is read at the moment the task runs.
                mBitmap = PhotoLab.get(getActivity()).getPhoto(mGeo);
                return (mBitmap!=null);
            }

            @Override
            protected void onPostExecute(Boolean flag) {
                super.onPostExecute(flag);
                // A null bitmap leaves the previous thumbnail in place.
                if (flag) {
                    mSmallImageView.setImageBitmap(mBitmap);
                }
            }
        }.execute();

        // Set at once, before the bitmap arrives: photos turned 90 or 270 align to the end,
        // otherwise portrait screens align to the start and landscape to the end, and any other
        // configuration keeps the current scale type.
        if ( (mGeo.getOrientation() ==90) ||
                (mGeo.getOrientation() ==270) ) {
            mSmallImageView.setScaleType(ImageView.ScaleType.FIT_END);
        } else {
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                mSmallImageView.setScaleType(ImageView.ScaleType.FIT_START);
            } else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                mSmallImageView.setScaleType(ImageView.ScaleType.FIT_END);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the hosting activity.
                getActivity().finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setMarker() {
        // Also refreshes mGeo; a row without a location leaves the marker where it was.
        LatLng latLng = getLatLng();
        if (latLng != null) {
            if (mMarker != null) {
                mMarker.setPosition(latLng);
                // Title and snippet show the point's GPS time.
                mMarker.setTitle(PhotoLab.timeSecFormat.format(new Date(mGeo.getGPSTime())));
                mMarker.setSnippet(PhotoLab.shortDateFormat.format(new Date(mGeo.getGPSTime())));
                // Showing an open info window again makes it display the new text.
                if (mMarker.isInfoWindowShown()) {
                    mMarker.showInfoWindow();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cursor lives as long as the fragment, so it is closed here; it is null if loading
        // never finished.
        if (mGeoCursor != null ) {
            mGeoCursor.close();
        }
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

}
