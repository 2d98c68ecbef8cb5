/*
 * Fills the two text fields of a location search row holder from its inflated row and clears them
 * again. The constructor looks both views up by id and casts them to TextView, failing with the
 * field name if one is missing.
 */
package com.galvovel.izurvive.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvovel.h1z1map.R;

public class LocationSearchAdapter$ViewHolder_ViewBinding implements Unbinder
{
    private LocationSearchAdapter.ViewHolder target;

    public LocationSearchAdapter$ViewHolder_ViewBinding(LocationSearchAdapter.ViewHolder target,
                                                        View source)
    {
        this.target = target;


        target.textView1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'textView1'",
            TextView.class);
        target.textView2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'textView2'",
            TextView.class);
    }

    @Override
    public void unbind()
    {
        LocationSearchAdapter.ViewHolder target = this.target;
        // unbind may run only once; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textView1 = null;
        target.textView2 = null;
    }
}
