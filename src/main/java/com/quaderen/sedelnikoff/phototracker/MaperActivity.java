package com.quaderen.sedelnikoff.phototracker;

import androidx.fragment.app.Fragment;

/*****************************
 *          Activity         *
 *   с фрагментом карты      *
 *  ***************************/

public class MaperActivity extends SingleFragmentActivity {

    // Создание экземпляра фрагмента карты
    @Override
    protected Fragment createFragment() {
        // Opened from DBListFragment once the clicked database is current and exists.
        return new MaperFragment();
    }
}
