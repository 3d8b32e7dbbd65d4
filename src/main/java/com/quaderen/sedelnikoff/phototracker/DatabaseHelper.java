package com.quaderen.sedelnikoff.phototracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*************************************************************************************************
 Класс обеспечивает работу со структурированным файлом базы данных. В этом файле существуют
 таблицы:
 - photos для хранения фотографий. Поля таблицы:
     _id - идентификатор записи таблицы;
     photo_body - содержимое фотографии в массиве byte[];
 - geos таблица собранных данных по каждой фотографии.Поля таблицы:
     _id - идентификатор записи таблицы;
     photo_id - ссылка на фотографию (значение поля photos._id);
     orientation - ориентация устройства;
     curr_time - время съёмки и записи данных в файл. Время текущее на устройстве;
     gps_time - время по системе GPS на этот же момент;
     latitude - широта местоположения устройства;
     longitude - долгота;
 - Связь таблиц один-до-многих: каждой фотографии может соответствовать несколько записей с данными;
 *************************************************************************************************/

class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * onUpgrade is empty, so raising this number runs no migration.
     */
    private static final int VERSION = 1;

    DatabaseHelper(Context context, String DBFileName) {
        // The file is opened or created on the first getReadableDatabase or getWritableDatabase
        // call, not here.
        super(context, DBFileName, null, VERSION);
    }

    /**
     * Runs on every open, before onCreate.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        // Настройка базы данных для скоростной записи
        db.execSQL("PRAGMA synchronous=0");  // контроль синхронизации записи на диск отключаем
        db.execSQL("PRAGMA read_uncommitted = 1");// i.e. Read Uncommited.
        db.execSQL("PRAGMA temp_store = 0");    // 0 | DEFAULT | 1 | FILE | 2 | MEMORY. The temp_store
                                                // directive determines whether temporary databases are created in memory or on disk.
        db.execSQL("PRAGMA page_size = 16384"); // Размер страницы базы данных
    }

    @Override
         public void onCreate(SQLiteDatabase db) {
        // Создание таблицы фоток
        db.execSQL("create table photos " +
                "(_id integer primary key autoincrement, " +
                "photo_body blob)");

        // Создание таблицы учёта координат, угла и времени для каждой фотки
        db.execSQL("create table geos " +
                "(_id integer primary key autoincrement, " +
                "photo_id integer references photos(_id) not null, " +
                "orientation integer not null, " +
                "curr_time integer not null, " +
                "gps_time integer not null, " +
                "latitude real, " +
                "longitude real)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // Закрытие базы данных
    void closeDB(){
        // Opens the database if needed, then closes it.
        SQLiteDatabase myDataBase = getWritableDatabase();
        myDataBase.close();
    }

    // Выборка по идентификатору фотографии
    Cursor getPhoto(long PhotoId) {
        return getReadableDatabase().rawQuery(
                       "select _id, photo_body from photos where _id = ?",
                       new String[] {String.valueOf(PhotoId)});
    }

    // Выборка первой фотографии, имеющей запись в geos, вместе с её ориентацией
    Cursor getFirstPhotos() {
       // Returns at most one row, and none when geos is empty.
       return getReadableDatabase().rawQuery(
                "select orientation, photo_body from photos p, geos g where photo_id = p._id limit 1",null);
    }

    // Запись в таблицу фоток фотографии
    // Используется вызов библиотечной функции insert, так как именно она
    // и обеспечивает возврат идентификатора новой записи в таблице
    long insertPhoto(byte[] bytes) {
        ContentValues cv = cvPhoto(bytes);
        SQLiteDatabase myDataBase = getWritableDatabase();
        // Returns the new row id, or -1 if the insert fails.
        return myDataBase.insert("photos", null, cv);
}
    // Создание кортежа типа ContentValues, необходимого для использование
    // insert
    private ContentValues cvPhoto(byte[] bytes) {
        ContentValues cv = new ContentValues();
        cv.put("photo_body" , bytes);
        return cv;
    }

    // Формирование курсора по всей таблице меток
    GeoCursor getGeoFromCursor() {
        return new  GeoCursor(
                getReadableDatabase().rawQuery(
                        "select _id, photo_id, orientation, curr_time, gps_time , latitude, longitude " +
                                "from geos",
                        null));
    }

    // Запись в geo
    void insertGeo (
            long PHOTOID,               // Ссылка на запись фотографии
            int orientation,            // Ориентация
            long CurrTime,              // Время съёмки (мсек)
            long GPSTime,               // Время GPS на момент съёмки
            double Lat,                 // Широта
            double Lng)                 // Долгота
    {
        ContentValues cv = cvGeo(PHOTOID, orientation, CurrTime, GPSTime, Lat, Lng);
        SQLiteDatabase myDataBase = getWritableDatabase();
        // The insert result is not checked.
        myDataBase.insert("geos", null, cv);
    }

    // Создание кортежа для указанной записи geo
    private ContentValues cvGeo
             (long PhotoId,
              int orientation,
              long CurrTime,
              long GPSTime,
              double Lat,
              double Lng){
        ContentValues cv = new ContentValues();
        cv.put("photo_id", PhotoId);
        cv.put("orientation", orientation);
        cv.put("curr_time", CurrTime);
        cv.put("gps_time", GPSTime);
        cv.put("latitude", Lat);
        cv.put("longitude", Lng);
        return cv;
    }

    // Получение начального и конечного времени
    Cursor getMinMaxTime() {
       // Joins two one-row subqueries, so there is always exactly one row; both values are null
       // when geos is empty.
       return getReadableDatabase()
                .rawQuery(
                "select min_time, max_time from" +
                " (select min(curr_time) min_time from geos)," +
                " (select max(curr_time) max_time from geos)",
                null);
    }

    // Курсор, создающий объекты Geo из записей таблицы geos
    static class GeoCursor extends CursorWrapper {
        GeoCursor(Cursor C) {super(C);}

        Geo getGeo() {
            // The caller must move the cursor onto a row first; otherwise this returns null.
            if (isBeforeFirst() || isAfterLast())
               return null;
        Geo geoPoint = new Geo();
        geoPoint.setId(getLong(getColumnIndex("_id")));
        geoPoint.setPhotoId(getLong(getColumnIndex("photo_id")));
        geoPoint.setOrientation(getInt(getColumnIndex("orientation")));
        geoPoint.setCurrTime(getLong(getColumnIndex("curr_time")));
        geoPoint.setGPSTime(getLong(getColumnIndex("gps_time")));
        // A NULL coordinate reads as 0.0, which getLatLng treats as absent.
        geoPoint.setLatitude(getDouble(getColumnIndex("latitude")));
        geoPoint.setLongitude(getDouble(getColumnIndex("longitude")));
        return geoPoint;
         }
     }
}
