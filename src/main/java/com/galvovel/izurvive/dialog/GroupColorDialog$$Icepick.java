/*
 * Saves and restores GroupColorDialog's selected color in a Bundle under "mCurrentGroupColor". It
 * reads and writes the field directly, which is why that field is not private.
 */
package com.galvovel.izurvive.dialog;

import android.os.Bundle;

import com.galvovel.izurvive.model.GroupColor;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class GroupColorDialog$$Icepick<T extends GroupColorDialog> extends Injector.Object<T> {
    private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
    private static final Injector.Helper helper = new Injector.Helper("com.galvovel.izurvive.dialog.GroupColorDialog$$Icepick.", BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        // With no saved state the field keeps its current value, so the dialog later falls back to
        // the group's own color.
        if (state == null) {
            return;
        }
        target.mCurrentGroupColor = (GroupColor) helper.getSerializable(state, "mCurrentGroupColor");
        super.restore(target, state);
    }

    @Override
    public void save(T target, Bundle state) {
        super.save(target, state);
        helper.putSerializable(state, "mCurrentGroupColor", target.mCurrentGroupColor);
    }
}
