/*
 * Records a track. On Start it creates a new database file named by the start time and makes it
 * the current track. It then opens the camera with a picture size near the chosen width and starts
 * the GPS and orientation listeners. A handler posts mShot after the set number of seconds. Each
 * picture callback stores the image and a tag with orientation, time and the latest fix, restarts
 * the preview and posts the next shot, so shots never overlap. Stop, or a pause while recording,
 * releases the camera, listeners and database and frees the navigation menu through Callbacks.
 */
package com.quaderen.sedelnikoff.phototracker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*************************************************************************************************
 Фрагмент записи трека. Кнопка "Старт" создаёт новый файл трека (DatabaseHelper) и делает его
 текущим, затем каждые Params.getPhotoTimer() секунд в файл пишется кадр камеры с ориентацией
 устройства, временем и последними координатами GPS. Кнопка "Стоп" и уход с экрана завершают
 запись. На время записи меню навигации активити блокируется.
 *************************************************************************************************/
public class WriterFragment extends Fragment {

    // Интерфейс активити: разрешение/запрет меню навигации
    public interface Callbacks {
        /**
         * false locks the navigation menu while recording, and true frees it again.
         */
        void onDrawerListen(boolean mode);
    }

    /**
     * onRequestPermissionsResult checks this code to recognise the answer to this fragment's
     * request.
     */
    private static final int REQUEST_PERMISSIONS = 0;
    private static final String[] PERMISSIONS =
            {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Locale.US keeps the digits ASCII in any device language. The pattern has no spaces or
     * colons, and names in this form sort by start time.
     */
    private static final SimpleDateFormat fileNameFormat =
            new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);

    private Callbacks mCallbacks;
    private SurfaceView mSurfaceView;
    private Button mStartButton;
    private TextView mInfoTextView;

    private Camera mCamera;
    private LocationManager mLocationManager;
    private OrientationEventListener mOrientationListener;
    /**
     * The handler is bound to the looper of the thread that creates the fragment, normally the
     * main thread, so mShot and the views it touches run there.
     */
    private final Handler mHandler = new Handler();
    private DatabaseHelper mHelper;
    /**
     * null until the first fix of the current recording, because startRecord resets it.
     */
    private Location mLocation;         // Последние полученные координаты
    private int mOrientation;           // Ориентация устройства: 0, 90, 180, 270
    private int mCount;                 // Записано кадров
    /**
     * Decides what the Start button does, and it makes a picture callback that arrives after Stop
     * do nothing.
     */
    private boolean isRecord = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement Callbacks; any other host fails here with
        // ClassCastException.
        mCallbacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment keeps no reference to the old activity.
        mCallbacks = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_writer, container, false);
        mSurfaceView = view.findViewById(R.id.CameraSurfaceView);
        mInfoTextView = view.findViewById(R.id.InfoTextView);
        mStartButton = view.findViewById(R.id.StartButton);
        mStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRecord)
                    stopRecord();
                else
                    startRecord();
            }
        });

        // Both listeners are built with the view but are only active while recording.
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        mOrientationListener = new OrientationEventListener(getActivity()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN)
                    mOrientation = ((orientation + 45) / 90 * 90) % 360;
            }
        };
        return view;
    }

    // Начало записи трека
    private void startRecord() {
        // If any permission is missing, all of them are requested together, and
        // onRequestPermissionsResult calls startRecord again once they are granted.
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_PERMISSIONS);
                return;
            }
        }

        // Новый файл трека, названный по времени начала записи, становится текущим
        PhotoLab photoLab = PhotoLab.get(getActivity());
        File dir = photoLab.getDBPath();
        // Creates the folder on first use; a folder that already exists is fine too.
        dir.mkdirs();
        File file = new File(dir, fileNameFormat.format(new Date()) + ".db");
        mHelper = new DatabaseHelper(getActivity(), file.getAbsolutePath());
        // Opening for writing creates the file on disk before it becomes current, so isDBExist is
        // true for it straight away.
        mHelper.getWritableDatabase();
        photoLab.setCurrentDB(file);
        mCallbacks.onDrawerListen(false);

        // Camera.open with no argument opens the first back-facing camera.
        mCamera = Camera.open();
        Camera.Parameters parameters = mCamera.getParameters();
        // When the camera reports no sizes, nearestSize returns null and the camera keeps its
        // default picture size.
        Camera.Size size = nearestSize(parameters, photoLab.getParams().getPhotoPic());
        if (size != null) {
            parameters.setPictureSize(size.width, size.height);
            mCamera.setParameters(parameters);
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // takePicture needs a running preview, and the preview stops after each picture, which is
        // why the callback restarts it.
        mCamera.startPreview();

        mLocation = null;
        mCount = 0;
        // A minimum time and distance of 0 ask for every GPS update.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);
        mOrientationListener.enable();

        isRecord = true;
        mStartButton.setText(R.string.stop);
        showInfo();
        // The timer is in seconds; 1000L keeps the product in long arithmetic, so a timer of 5
        // posts the first shot after 5000 ms.
        mHandler.postDelayed(mShot, photoLab.getParams().getPhotoTimer() * 1000L);
    }

    // Окончание записи трека
    private void stopRecord() {
        // Cleared first so that a picture callback still pending from takePicture writes nothing.
        isRecord = false;
        // Drops a shot that has not run yet, so no picture is started once the camera has been
        // released.
        mHandler.removeCallbacks(mShot);
        mLocationManager.removeUpdates(mLocationListener);
        mOrientationListener.disable();
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        mHelper.closeDB();
        mHelper = null;
        mStartButton.setText(R.string.start);
        mCallbacks.onDrawerListen(true);
    }

    // Размер кадра с шириной, ближайшей к заданной
    private static Camera.Size nearestSize(Camera.Parameters parameters, int width) {
        // On ties the earlier size wins, because only a strictly smaller distance replaces it. For
        // widths 640, 1280 and 1920 with a target of 1000, the distances are 360, 280 and 920, so
        // 1280 is chosen.
        Camera.Size nearest = null;
        if (parameters.getSupportedPictureSizes() == null) return null;
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            if (nearest == null || Math.abs(size.width - width) < Math.abs(nearest.width - width))
                nearest = size;
        }
        return nearest;
    }

    // Съёмка очередного кадра по таймеру
    private final Runnable mShot = new Runnable() {
        @Override
        public void run() {
            // The next shot is posted from the picture callback, so the interval is counted from
            // when each picture was stored.
            mCamera.takePicture(null, null, mPictureCallback);
        }
    };

    // Запись кадра и метки с координатами; координаты 0 - GPS ещё не определил место
    private final Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (!isRecord) return;
            long photoId = mHelper.insertPhoto(data);
            // Read once into a local, so the time, latitude and longitude all come from the same
            // fix.
            Location location = mLocation;
            // The frame is stamped with the current system time, and the fix time is stored
            // separately, so the two differ by the age of the last fix.
            mHelper.insertGeo(photoId, mOrientation, System.currentTimeMillis(),
                    location == null ? 0 : location.getTime(),
                    location == null ? 0 : location.getLatitude(),
                    location == null ? 0 : location.getLongitude());
            mCount++;
            showInfo();
            camera.startPreview();
            // The timer is read from the shared Params again for every shot.
            mHandler.postDelayed(mShot, PhotoLab.get(getActivity()).getParams().getPhotoTimer() * 1000L);
        }
    };

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            // The fix is kept only for the next stored frame and for the status line.
            mLocation = location;
            showInfo();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
        }
    };

    // Строка состояния: число кадров и последние координаты
    private void showInfo() {
        // Locale.US keeps a dot as the decimal separator, with six decimals per coordinate.
        String fix = mLocation == null ? getString(R.string.no_fix)
                : String.format(Locale.US, "%.6f, %.6f", mLocation.getLatitude(), mLocation.getLongitude());
        mInfoTextView.setText(getString(R.string.writer_info, mCount, fix));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) return;
        // An empty result array, which the platform returns when the request is interrupted,
        // counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults)
            granted &= result == PackageManager.PERMISSION_GRANTED;
        if (granted)
            startRecord();
        else
            mInfoTextView.setText(R.string.no_permissions);
    }

    @Override
    public void onPause() {
        // Stopping here releases the camera and GPS whenever the screen is left, and the user must
        // press Start again on return.
        super.onPause();
        // Уход с экрана завершает запись
        if (isRecord)
            stopRecord();
    }
}
