/*
 * Binds BadgeView's badgeTv from the inflated layout and clears it again on unbind; each binding
 * can be unbound only once.
 */
package com.galvovel.izurvive.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvovel.h1z1map.R;

public class BadgeView_ViewBinding implements Unbinder {
  private BadgeView target;

  public BadgeView_ViewBinding(BadgeView target, View source) {
    this.target = target;

    // Throws if badge_tv is missing from source or is not a TextView.
    target.badgeTv = Utils.findRequiredViewAsType(source, R.id.badge_tv, "field 'badgeTv'", TextView.class);
  }

  @Override
  public void unbind() {
    BadgeView target = this.target;
    // A second call to unbind ends here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.badgeTv = null;
  }
}
