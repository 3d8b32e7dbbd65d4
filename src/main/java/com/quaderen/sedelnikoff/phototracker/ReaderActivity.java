/*
 * Hosts ReaderFragment, which steps through the frames of the current track, in the single
 * fragment container.
 */
package com.quaderen.sedelnikoff.phototracker;

import androidx.fragment.app.Fragment;

/*****************************
 *          Activity         *
 *   с фрагментом просмотра  *
 *   кадров текущего трека   *
 *  ***************************/

public class ReaderActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new ReaderFragment();
    }
}
