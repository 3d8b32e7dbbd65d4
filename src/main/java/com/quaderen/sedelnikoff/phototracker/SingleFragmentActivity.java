package com.quaderen.sedelnikoff.phototracker;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/*****************************
 *  Activity с одним фрагментом *
 *  в контейнере fragment_container *
 *  ***************************/
public abstract class SingleFragmentActivity extends AppCompatActivity {

    // Создание фрагмента, который размещает активити
    protected abstract Fragment createFragment();

    // Макет активити; он должен содержать контейнер fragment_container
    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.activity_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        // После пересоздания активити фрагмент уже есть у менеджера
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = createFragment();
            fm.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }
}
