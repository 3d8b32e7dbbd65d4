/*
 * Hosts a DBListFragment in the activity_dblist layout and makes that layout's toolbar the action
 * bar. ScrollToolbar lets other code switch between a toolbar that hides as content scrolls and
 * one that stays fixed.
 */
package com.quaderen.sedelnikoff.phototracker;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;

public class DBListActivity extends SingleFragmentActivity{
    protected Toolbar mToolbar;
    protected AppBarLayout mAppBarLayout;
    @Override
    protected Fragment createFragment() {
        return new DBListFragment();
    }

    // Use the toolbar as the action bar
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These lookups come after super.onCreate so that the activity's layout is in place; if a
        // view is not found, the field stays null and ScrollToolbar does nothing.
        mToolbar = findViewById(R.id.toolbar_dblist);
        mAppBarLayout = findViewById(R.id.appbar_dblist);
        setSupportActionBar(mToolbar);
    }

    protected void ScrollToolbar(boolean flag) {
        if (mToolbar == null || mAppBarLayout == null)
            return;
        AppBarLayout.LayoutParams toolbarLayoutParams =
                (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
        CoordinatorLayout.LayoutParams appBarLayoutParams =
                (CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams();
        // With true, the toolbar scrolls off with the content and comes back on any upward scroll,
        // driven by an AppBarLayout.Behavior. With false, clearing the flags and the behavior pins
        // it in place.
        if (flag) {
            toolbarLayoutParams.setScrollFlags(
                    AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
            appBarLayoutParams.setBehavior(new AppBarLayout.Behavior());
        } else {
            toolbarLayoutParams.setScrollFlags(0);
            appBarLayoutParams.setBehavior(null);
        }
        // The edited params are assigned back to the app bar so the new behavior takes effect.
        mAppBarLayout.setLayoutParams(appBarLayoutParams);
    }

    @Override
    protected int getLayoutResId(){
        return R.layout.activity_dblist;
    }
}
