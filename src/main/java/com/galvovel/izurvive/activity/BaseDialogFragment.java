/*
 * Passes each destroyed dialog fragment to the app's leak watcher, obtained through its activity.
 */
package com.galvovel.izurvive.activity;

import android.support.v4.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
    @Override
    public void onDestroy() {
        super.onDestroy();

        App.getRefWatcher(this.getActivity()).watch(this);
    }
}
