package com.galvovel.izurvive.activity;

import android.support.v4.app.Fragment;

/**
 * BaseFragment implementation for track down memory leaks
 */
public abstract class BaseFragment extends Fragment {
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Watches each destroyed fragment so that a leak of it gets reported.
        App.getRefWatcher(this.getActivity()).watch(this);
    }
}
