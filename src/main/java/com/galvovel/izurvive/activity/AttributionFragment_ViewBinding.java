/*
 * Connects AttributionFragment's toolbar field to the view with id toolbar_actionbar, failing if
 * that view is absent, and clears the field again on unbind.
 */
package com.galvovel.izurvive.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvovel.h1z1map.R;

public class AttributionFragment_ViewBinding implements Unbinder {
    private AttributionFragment target;

    public AttributionFragment_ViewBinding(AttributionFragment target, View source) {
        this.target = target;

        target.mActionBarToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_actionbar, "field 'mActionBarToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        AttributionFragment target = this.target;
        // Clearing target makes any second unbind fail with this exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mActionBarToolbar = null;
    }
}
