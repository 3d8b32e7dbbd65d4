/*
 * Holds one application-wide store: settings loaded once from the default SharedPreferences, the
 * folder of track database files, and the path of the current track. The first get call builds the
 * instance from the application context and fills Params, and later calls return the same object,
 * so every screen shares one Params. Track files are listed from the folder chosen by the SD-card
 * flag. Per-file times and frames are read through a DatabaseHelper that is opened for each query.
 * Changing the current track saves all settings at once.
 */
package com.quaderen.sedelnikoff.phototracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.preference.PreferenceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/*************************************************************************************************
 Общее хранилище приложения (одно на приложение):
 - параметры (Params), сохраняемые в SharedPreferences под именами, заданными в Params;
 - папка с файлами треков (*.db, создаваемые DatabaseHelper) и их свойства;
 - текущий трек, путь к которому хранится в Params как имя файла базы данных.
 *************************************************************************************************/
class PhotoLab {
    /**
     * These are shared formats for showing times on the screens, and they follow the device's
     * default locale.
     */
    static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
    static final SimpleDateFormat timeFormat =
            new SimpleDateFormat("HH:mm", Locale.getDefault());
    static final SimpleDateFormat timeSecFormat =
            new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    static final SimpleDateFormat shortDateFormat =
            new SimpleDateFormat("dd.MM.yy", Locale.getDefault());

    /**
     * Created lazily by get and then reused for every later call.
     */
    static PhotoLab sPhotoLab;
    private Context mContext;
    private Params mParams;

    /**
     * Only the context passed on the first call matters, and only its application context is kept;
     * later calls ignore their argument.
     */
    static PhotoLab get(Context context) {
        if (sPhotoLab == null) {
            sPhotoLab = new PhotoLab(context);
        }
        return sPhotoLab;
    }

    private PhotoLab(Context context) {
        // Keeping the application context rather than an activity stops the long-lived store from
        // holding on to a closed screen.
        mContext = context.getApplicationContext();
        // Загрузка параметров; отсутствующие значения берутся из Params
        mParams = new Params();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The track path has no default, so a missing preference leaves it null, and isDBExist
        // reads null as no current track.
        mParams.setDBFileName(preferences.getString(mParams.DB_FILE_NAME, null));
        // Each read passes the value Params already holds as the default, so a key that was never
        // saved keeps the built-in value from Params.
        mParams.setPhotoPic(preferences.getInt(mParams.PHOTO_PIC, mParams.getPhotoPic()));
        mParams.setPhotoTimer(preferences.getInt(mParams.PHOTO_TIMER, mParams.getPhotoTimer()));
        mParams.setKey(preferences.getString(mParams.PROGRAM_KEY, mParams.getKey()));
        mParams.setSDCard(preferences.getBoolean(mParams.SD_FILES, mParams.isSDCard()));
    }

    Params getParams() {
        return mParams;
    }

    // Сохранение параметров
    void saveParams() {
        // Every setting is written each time, not just the one that changed. The in-memory Params
        // already holds the new values, so readers in this process see them before apply finishes
        // writing.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(mParams.DB_FILE_NAME, mParams.getDBFileName())
                .putInt(mParams.PHOTO_PIC, mParams.getPhotoPic())
                .putInt(mParams.PHOTO_TIMER, mParams.getPhotoTimer())
                .putString(mParams.PROGRAM_KEY, mParams.getKey())
                .putBoolean(mParams.SD_FILES, mParams.isSDCard())
                .apply();
    }

    // Папка приложения на внешнем носителе
    File getSDcardPath() {
        return mContext.getExternalFilesDir(null);
    }

    // Папка с файлами треков: на внешнем носителе или во внутренней памяти
    File getDBPath() {
        // The flag only changes where tracks are looked for; files already stored in the other
        // folder are not moved.
        return mParams.isSDCard() ? getSDcardPath() : mContext.getFilesDir();
    }

    // Список файлов треков, упорядоченный по имени
    List<DBFileProperties> getDBFiles() {
        List<DBFileProperties> list = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory, and that case yields
        // an empty list.
        File[] files = getDBPath().listFiles();
        if (files == null) return list;
        // File objects sort by path, and all entries share this folder's prefix, so the order is
        // by name; names in the yyyy-MM-dd_HH-mm-ss form therefore come out oldest first.
        Arrays.sort(files);
        for (File file : files) {
            // Only regular files ending in .db are kept, which skips subfolders and side files
            // such as SQLite -journal files.
            if (file.isFile() && file.getName().endsWith(".db"))
                list.add(new DBFileProperties(file));
        }
        return list;
    }

    // Заполнение времени начала и конца съёмки и первого кадра трека
    void getProperties(DBFileProperties properties) {
        DatabaseHelper helper = new DatabaseHelper(mContext, properties.getDBFile().getAbsolutePath());
        Cursor cursor = helper.getMinMaxTime();
        // A null first column leaves both dates unset, so a track with no recorded times keeps the
        // defaults in DBFileProperties.
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            properties.setBeginDate(cursor.getLong(0));
            properties.setEndDate(cursor.getLong(1));
        }
        cursor.close();
        cursor = helper.getFirstPhotos();
        if (cursor.moveToFirst())
            properties.setFirstCadr(toBitmap(cursor.getBlob(1), cursor.getInt(0)));
        cursor.close();
        helper.close();
    }

    // Установка текущего трека; null - текущего трека нет
    void setCurrentDB(File file) {
        // The absolute path is stored, so the current track keeps pointing at the same file even
        // if the SD-card flag later changes the folder.
        mParams.setDBFileName(file == null ? null : file.getAbsolutePath());
        saveParams();
    }

    boolean isDBExist() {
        // The file itself is checked as well, so a path left over after its file was removed
        // counts as no current track.
        return mParams.getDBFileName() != null && new File(mParams.getDBFileName()).isFile();
    }

    // Курсор по всем меткам текущего трека
    DatabaseHelper.GeoCursor getGeoFromCursor() {
        // The returned cursor stays open, and whoever receives it must close it; ReaderFragment
        // does so in onDestroy.
        return new DatabaseHelper(mContext, mParams.getDBFileName()).getGeoFromCursor();
    }

    // Кадр, на который ссылается метка, повёрнутый по её ориентации
    Bitmap getPhoto(Geo geo) {
        // The frame is looked up by the tag's photo id, and it is rotated by the tag's own
        // orientation.
        DatabaseHelper helper = new DatabaseHelper(mContext, mParams.getDBFileName());
        Cursor cursor = helper.getPhoto(geo.getPhotoId());
        Bitmap bitmap = null;
        if (cursor.moveToFirst())
            bitmap = toBitmap(cursor.getBlob(1), geo.getOrientation());
        cursor.close();
        helper.close();
        return bitmap;
    }

    /**
     * Returns null for missing bytes or for bytes BitmapFactory cannot decode. With orientation 0,
     * the decoded bitmap is returned as is. Any other value builds a new, filtered bitmap rotated
     * by that many degrees; for example, with 90 a 640x480 frame becomes 480x640.
     */
    private static Bitmap toBitmap(byte[] bytes, int orientation) {
        if (bytes == null) return null;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null || orientation == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
