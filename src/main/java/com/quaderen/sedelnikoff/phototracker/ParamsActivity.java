/*
 * Hosts a ParamsFragment inside the single-fragment activity.
 */
package com.quaderen.sedelnikoff.phototracker;

import androidx.fragment.app.Fragment;

public class ParamsActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new ParamsFragment();
    }
}
