/*
 * Turns the plane path overlay on and off with a floating button and tints the button to show the
 * current state. bindPlanePath must run before the first click, since the click handler uses the
 * overlay. It needs a non-null map and shows the button only when that map has plane path
 * parameters.
 */
package com.galvovel.izurvive.map;

import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.model.Map;

public class PlanePathPresenter {

  private FloatingActionButton fab;
  private PlanePathOverlay overlay;
  private Map map;

  private boolean enabled = false;

  public PlanePathPresenter(FloatingActionButton fab) {
    this.fab = fab;
    bindButton();
  }

  public void bindButton() {
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each click flips the state. Enabling the overlay also clears any earlier line and allows
        // one new drag.
        enabled = !(enabled);
        overlay.setEnabled(enabled);
        if (enabled) {
          fab.setBackgroundTintList(App.getAppContext().getResources().getColorStateList(R.color.theme_accent_2_dark));
          Toast toast = Toast.makeText(App.getAppContext(), R.string.message_plane_path_tutorial, Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
        } else {
          fab.setBackgroundTintList(App.getAppContext().getResources().getColorStateList(R.color.theme_accent_1));
        }
      }
    });
  }

  public void bindPlanePath(Map selectedMap, PlanePathOverlay presentedPlanePath) {
    this.map = selectedMap;
    this.overlay = presentedPlanePath;
    fab.setVisibility((map.getPlanePathParams() != null) ? View.VISIBLE : View.GONE);
  }
}
