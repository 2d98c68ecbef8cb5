/*
 * Attaches a MarkerTypeAdapter ViewHolder to the icon ImageView in its row view, and clears that
 * reference again on unbind. unbind may be called only once per binding.
 */
package com.galvovel.izurvive.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvovel.h1z1map.R;

public class NewMarkerDialogFragment$MarkerTypeAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NewMarkerDialogFragment.MarkerTypeAdapter.ViewHolder target;

  @UiThread
  public NewMarkerDialogFragment$MarkerTypeAdapter$ViewHolder_ViewBinding(NewMarkerDialogFragment.MarkerTypeAdapter.ViewHolder target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewMarkerDialogFragment.MarkerTypeAdapter.ViewHolder target = this.target;
    // A repeated unbind throws, because the target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
  }
}
