/*
 * Shows the stored settings in editable fields and writes them back when the screen pauses.
 * onCreateView fills the fields from the shared Params object held by PhotoLab. onPause copies the
 * field contents into that same object, and then PhotoLab.saveParams persists it. The device
 * identifier is only displayed and is not written back.
 */
package com.quaderen.sedelnikoff.phototracker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/*************************************************************************************************
 Фрагмент настроек: размер кадра, интервал съёмки, хранение треков на карте памяти и ключ.
 Идентификатор устройства показывается, чтобы по нему можно было запросить ключ.
 Изменения сохраняются через PhotoLab при уходе с экрана.
 *************************************************************************************************/
public class ParamsFragment extends Fragment {
    private Params mParams;
    private EditText mPhotoPicEditText;
    private EditText mPhotoTimerEditText;
    private CheckBox mSDCardCheckBox;
    private EditText mKeyEditText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_params, container, false);
        // This is the Params instance shared through PhotoLab, so edits made to it here are
        // visible to other screens even before they are saved.
        mParams = PhotoLab.get(getActivity()).getParams();

        mPhotoPicEditText = view.findViewById(R.id.PhotoPicEditText);
        mPhotoPicEditText.setText(String.valueOf(mParams.getPhotoPic()));
        mPhotoTimerEditText = view.findViewById(R.id.PhotoTimerEditText);
        mPhotoTimerEditText.setText(String.valueOf(mParams.getPhotoTimer()));
        mSDCardCheckBox = view.findViewById(R.id.SDCardCheckBox);
        mSDCardCheckBox.setChecked(mParams.isSDCard());
        mKeyEditText = view.findViewById(R.id.KeyEditText);
        mKeyEditText.setText(mParams.getKey());
        TextView androidIdTextView = view.findViewById(R.id.AndroidIdTextView);
        androidIdTextView.setText(mParams.getAndroidId(getActivity()));
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Numeric fields go through toInt, so text that does not parse keeps the value currently
        // held; for example, an empty photo-timer field leaves the previous timer unchanged.
        mParams.setPhotoPic(toInt(mPhotoPicEditText, mParams.getPhotoPic()));
        mParams.setPhotoTimer(toInt(mPhotoTimerEditText, mParams.getPhotoTimer()));
        mParams.setSDCard(mSDCardCheckBox.isChecked());
        // The key is stored trimmed, so spaces typed or pasted around it are dropped.
        mParams.setKey(mKeyEditText.getText().toString().trim());
        PhotoLab.get(getActivity()).saveParams();
    }

    // Пустое или нечисловое поле оставляет прежнее значение
    private static int toInt(EditText editText, int value) {
        try {
            // Integer.parseInt throws NumberFormatException on empty text, on letters and on
            // numbers outside the int range, and each of these returns the fallback value.
            // Negative numbers parse and are returned unchanged.
            return Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
