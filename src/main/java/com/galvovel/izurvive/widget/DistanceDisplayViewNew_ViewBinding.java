/*
 * Binds the distance text, the two duration texts and the close button of DistanceDisplayViewNew
 * to views found in source, and clears all four fields on unbind. Each binding can be unbound only
 * once: the first call drops the target reference, so a second call fails at once.
 */
package com.galvovel.izurvive.widget;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvovel.h1z1map.R;

public class DistanceDisplayViewNew_ViewBinding implements Unbinder {
  private DistanceDisplayViewNew target;

  public DistanceDisplayViewNew_ViewBinding(DistanceDisplayViewNew target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view is not of the given class,
    // so a layout without one of these views fails at bind time.
    target.distanceTv = Utils.findRequiredViewAsType(source, R.id.distance_tv, "field 'distanceTv'", TextView.class);
    target.durationRunTv = Utils.findRequiredViewAsType(source, R.id.duration_run_tv, "field 'durationRunTv'", TextView.class);
    target.durationSprintTv = Utils.findRequiredViewAsType(source, R.id.duration_sprint_tv, "field 'durationSprintTv'", TextView.class);
    target.closeBtn = Utils.findRequiredViewAsType(source, R.id.close_btn, "field 'closeBtn'", ImageButton.class);
  }

  @Override
  public void unbind() {
    DistanceDisplayViewNew target = this.target;
    // Reached when unbind runs again after the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.distanceTv = null;
    target.durationRunTv = null;
    target.durationSprintTv = null;
    target.closeBtn = null;
  }
}
