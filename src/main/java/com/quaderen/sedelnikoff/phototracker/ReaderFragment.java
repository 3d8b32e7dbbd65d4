/*
 * Shows the current track's frames one at a time from a geo cursor that is opened once and kept
 * through configuration changes. onCreate opens the cursor and moves it to the "photo_num" extra.
 * The Prev and Next buttons move within the cursor's bounds. Each move retitles the screen,
 * updates the counter and sets the activity result to the shown position, and then it loads the
 * image off the main thread. The cursor is closed when the fragment is destroyed.
 */
package com.quaderen.sedelnikoff.phototracker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/*************************************************************************************************
 Просмотр кадров текущего трека по одному, начиная с кадра "photo_num" (или с первого).
 Позиция показанного кадра возвращается вызвавшему с RESULT_OK в
 "com.quaderen.devname.phototracker.photo_pointer".
 *************************************************************************************************/
public class ReaderFragment extends Fragment {
    private static final String EXTRA_PHOTO_POINTER = "com.quaderen.devname.phototracker.photo_pointer";

    private DatabaseHelper.GeoCursor mGeoCursor;
    private ImageView mReaderImageView;
    private TextView mReaderTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the open cursor and its position through rotation, so onCreate
        // and its query run only once.
        setRetainInstance(true);
        mGeoCursor = PhotoLab.get(getActivity()).getGeoFromCursor();
        // With no extra, position 0 is the first frame. A position past the end leaves the cursor
        // off its rows, and showCadr then returns without changing anything.
        mGeoCursor.moveToPosition(getActivity().getIntent().getIntExtra("photo_num", 0));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reader, container, false);
        mReaderImageView = view.findViewById(R.id.ReaderImageView);
        mReaderTextView = view.findViewById(R.id.ReaderTextView);
        view.findViewById(R.id.PrevButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prev does nothing on the first frame and Next does nothing on the last, which
                // keeps the position within 0 to count-1.
                if (mGeoCursor.getPosition() > 0)
                    showCadr(mGeoCursor.getPosition() - 1);
            }
        });
        view.findViewById(R.id.NextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGeoCursor.getPosition() < mGeoCursor.getCount() - 1)
                    showCadr(mGeoCursor.getPosition() + 1);
            }
        });
        showCadr(mGeoCursor.getPosition());
        return view;
    }

    // Показ кадра в заданной позиции курсора и возврат этой позиции вызвавшему
    private void showCadr(int position) {
        // moveToPosition fails for an out-of-range position, including any position on an empty
        // cursor, and the screen is then left as it was.
        if (!mGeoCursor.moveToPosition(position)) return;
        final Geo geo = mGeoCursor.getGeo();
        getActivity().setTitle(PhotoLab.dateFormat.format(geo.getCurrTime()) + " "
                + getString(R.string.cadr) + (position + 1));
        mReaderTextView.setText((position + 1) + getString(R.string.of) + mGeoCursor.getCount());
        // The result is replaced on every move, so the zero-based position of whichever frame is
        // on screen when the activity finishes is the one returned.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_PHOTO_POINTER, position));

        // PhotoLab.getPhoto decodes and rotates the image in the background, and onPostExecute
        // then sets it on the main thread.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                return PhotoLab.get(getActivity()).getPhoto(geo);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                mReaderImageView.setImageBitmap(bitmap);
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGeoCursor.close();
    }
}
