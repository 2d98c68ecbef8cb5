/*
 * Fills the welcome fragment's nine view fields from an inflated layout by id and type, and on
 * unbind nulls the same fields. Each lookup is required, so a layout missing one of these ids, or
 * holding another view type under it, fails at bind time rather than later.
 */
package com.galvovel.izurvive.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galvovel.h1z1map.R;

public class BoardingWelcomeFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind, which uses it as a once-only flag.
   */
  private BoardingWelcomeFragment target;

  public BoardingWelcomeFragment_ViewBinding(BoardingWelcomeFragment target, View source) {
    this.target = target;

    // The string argument names the field in the error thrown when the view is absent or of
    // another type.
    target.boardingWelcomeLine1Tv = Utils.findRequiredViewAsType(source, R.id.boarding_welcome_line1_tv, "field 'boardingWelcomeLine1Tv'", TextView.class);
    target.boardingWelcomeLine2Iv = Utils.findRequiredViewAsType(source, R.id.boarding_welcome_line2_iv, "field 'boardingWelcomeLine2Iv'", ImageView.class);
    target.boardingWelcomeLine2Tv = Utils.findRequiredViewAsType(source, R.id.boarding_welcome_line2_tv, "field 'boardingWelcomeLine2Tv'", TextView.class);
    target.boardingWelcomeLine3Iv = Utils.findRequiredViewAsType(source, R.id.boarding_welcome_line3_iv, "field 'boardingWelcomeLine3Iv'", ImageView.class);
    target.boardingWelcomeLine3Tv = Utils.findRequiredViewAsType(source, R.id.boarding_welcome_line3_tv, "field 'boardingWelcomeLine3Tv'", TextView.class);
    target.boardingWelcomeLine4Iv = Utils.findRequiredViewAsType(source, R.id.boarding_welcome_line4_iv, "field 'boardingWelcomeLine4Iv'", ImageView.class);
    target.boardingWelcomeLine4Tv = Utils.findRequiredViewAsType(source, R.id.boarding_welcome_line4_tv, "field 'boardingWelcomeLine4Tv'", TextView.class);
    target.boardingWelcomeLine5Iv = Utils.findRequiredViewAsType(source, R.id.boarding_welcome_line5_iv, "field 'boardingWelcomeLine5Iv'", ImageView.class);
    target.boardingWelcomeLine5Tv = Utils.findRequiredViewAsType(source, R.id.boarding_welcome_line5_tv, "field 'boardingWelcomeLine5Tv'", TextView.class);
  }

  @Override
  public void unbind() {
    BoardingWelcomeFragment target = this.target;
    // Calling unbind twice throws here; the null check and the clearing of this.target happen
    // before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so both lists must be kept in step when a
    // view is added or removed.
    target.boardingWelcomeLine1Tv = null;
    target.boardingWelcomeLine2Iv = null;
    target.boardingWelcomeLine2Tv = null;
    target.boardingWelcomeLine3Iv = null;
    target.boardingWelcomeLine3Tv = null;
    target.boardingWelcomeLine4Iv = null;
    target.boardingWelcomeLine4Tv = null;
    target.boardingWelcomeLine5Iv = null;
    target.boardingWelcomeLine5Tv = null;
  }
}
