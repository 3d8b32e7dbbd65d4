/*
 * Loads a cursor on a background thread and manages its lifetime for the loader framework.
 * loadInBackground runs the subclass query. deliverResult keeps the latest cursor, passes it on
 * only while the loader is started, and closes the cursor it replaces. onStartLoading re-delivers
 * a cached cursor, and it reloads when the content changed or nothing is cached. Cancelled cursors
 * and the cached cursor at reset are closed.
 */
package com.quaderen.sedelnikoff.phototracker;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Загрузчик курсора базы данных в фоновом потоке. Наследник задаёт запрос в loadCursor(),
 * а получатель получает именно тот курсор, который вернул loadCursor().
 */
public abstract class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {
    private Cursor mCursor;

    public SQLiteCursorLoader(Context context) {
        super(context);
    }

    protected abstract Cursor loadCursor();

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = loadCursor();
        if (cursor != null) {
            // Заполнение окна курсора ещё в фоновом потоке
            cursor.getCount();
        }
        return cursor;
    }

    @Override
    public void deliverResult(Cursor data) {
        Cursor oldCursor = mCursor;
        mCursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The old cursor is closed only after the new one has been delivered, so a receiver is
        // never handed a closed cursor, and a cursor delivered again is not closed.
        if (oldCursor != null && oldCursor != data && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}
