/*
 * Attaches a MarkerSkinAdapter ViewHolder to the icon and locked ImageViews inside its row view,
 * and detaches it again. The constructor looks up both views by id in the source view and assigns
 * them to the holder. unbind drops the holder reference and clears both fields, and it may be
 * called only once.
 */
package com.galvovel.izurvive.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvovel.h1z1map.R;

public class NewMarkerDialogFragment$MarkerSkinAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NewMarkerDialogFragment.MarkerSkinAdapter.ViewHolder target;

  @UiThread
  public NewMarkerDialogFragment$MarkerSkinAdapter$ViewHolder_ViewBinding(NewMarkerDialogFragment.MarkerSkinAdapter.ViewHolder target, View source) {
    this.target = target;

    // The lookup fails with an error naming the quoted field if no view has this id or the view is
    // not an ImageView.
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.locked = Utils.findRequiredViewAsType(source, R.id.locked, "field 'locked'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewMarkerDialogFragment.MarkerSkinAdapter.ViewHolder target = this.target;
    // A second unbind throws instead of doing nothing, because the target reference was already
    // cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.locked = null;
  }
}
