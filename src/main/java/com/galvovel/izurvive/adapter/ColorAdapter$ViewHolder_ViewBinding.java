/*
 * Fills the four view fields of a color row holder from its inflated row and clears them again.
 * The constructor looks each view up by resource id and fails, naming the field, if one is
 * missing. unbind works once, then throws.
 */
package com.galvovel.izurvive.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvovel.h1z1map.R;

public class ColorAdapter$ViewHolder_ViewBinding implements Unbinder
{
    private ColorAdapter.ViewHolder target;

    public ColorAdapter$ViewHolder_ViewBinding(ColorAdapter.ViewHolder target, View source)
    {
        this.target = target;


        target.color = Utils.findRequiredView(source, R.id.menu_color, "field 'color'");
        target.fillColor = Utils.findRequiredView(source, R.id.fill_color, "field 'fillColor'");
        // The selected view is the only one cast, to ImageView, because the adapter sets its color
        // filter.
        target.selected = Utils.findRequiredViewAsType(source, R.id.selected, "field 'selected'",
            ImageView.class);
        target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    }

    @Override
    public void unbind()
    {
        ColorAdapter.ViewHolder target = this.target;
        // A second unbind throws instead of silently clearing an already cleared holder.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.color = null;
        target.fillColor = null;
        target.selected = null;
        target.container = null;
    }
}
