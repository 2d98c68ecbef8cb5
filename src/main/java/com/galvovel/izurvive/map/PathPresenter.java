/*
 * Connects the distance-measuring buttons to a path overlay and turns the overlay's pixel lengths
 * into meters and run and sprint times. bindPath must be called with a map and an overlay before
 * the buttons are clicked, since the click handlers use the overlay directly. The fab opens the
 * toolbar and enables path drawing; the close button hides the toolbar, disables the overlay and
 * clears the path. tryAddPoint adds points only while the toolbar is expanded on a map that
 * supports distances.
 */
package com.galvovel.izurvive.map;

import android.support.design.widget.FloatingActionButton;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.github.pelvafen.fabtoolbar.widget.FABToolbarLayout;
import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.model.Map;
import com.galvovel.izurvive.widget.DistanceDisplayViewNew;

import org.osmdroid.util.GeoPoint;

public class PathPresenter implements OnDistanceChangeListener {

  private FloatingActionButton fab;
  private FABToolbarLayout toolbarLayout;
  private CustomPathOverlay pathOverlay;
  private DistanceDisplayViewNew distanceView;
  private Map map;


  public PathPresenter(DistanceDisplayViewNew distanceView, FloatingActionButton fab, FABToolbarLayout toolbarLayout) {
    this.distanceView = distanceView;
    this.fab = fab;
    this.toolbarLayout = toolbarLayout;
    bindListeners();
  }

  public void bindListeners() {
    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toolbarLayout.show();
        pathOverlay.setEnabled(true);
        distanceView.updateValues(0, 0, 0);
        Toast toast = Toast.makeText(App.getAppContext(), R.string.message_path_tutorial, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
      }
    });

    distanceView.setOnCloseClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        toolbarLayout.hide();
        pathOverlay.setEnabled(false);
        pathOverlay.clear();
        distanceView.updateValues(0, 0, 0);
      }
    });

    // The toolbar starts hidden until bindPath shows it for a map that supports distances.
    toolbarLayout.setVisibility(View.GONE);
  }

  public boolean tryAddPoint(GeoPoint point) {
    if (map != null && map.isDistanceSupported() && isToolbarExpanded()) {
      pathOverlay.addPoint(point);
      return true;
    }
    return false;
  }

  /**
   * If map is null the pathPresenter is disabled. The distance measurement fab is hidden as well.
   */
  public void bindPath(Map selectedMap, CustomPathOverlay pathOverlay) {
    this.map = selectedMap;
    this.pathOverlay = pathOverlay;
    if (map != null && pathOverlay != null) {
      this.pathOverlay.setDistanceListener(this);
      toolbarLayout.setVisibility(map.isDistanceSupported() ? View.VISIBLE : View.GONE);
      // Run and sprint times are shown only when the map gives a positive ratio for each.
      distanceView.setRunDurationEnabled(map.getMeterToSecondRunRatio() > 0);
      distanceView.setSprintDurationEnabled(map.getMeterToSecondSprintRatio() > 0);
    }
    else {
      toolbarLayout.setVisibility(View.GONE);
      distanceView.setRunDurationEnabled(false);
      distanceView.setSprintDurationEnabled(false);
    }
  }

  @Override
  public void onDistanceChanged(CustomPathOverlay overlay, double pixelDistance, double scaleFactor) {
    if (map != null) {
      // Example: 200 pixels at scale 2 with a ratio of 0.5 give 200 / 2 / 0.5 = 200 m, and a run
      // ratio of 5 turns that into 40 s. A ratio of zero or below gives a duration of 0.
      double meterDistance = pixelDistance / scaleFactor / map.getPixelToMeterRatio();
      long runDuration = map.getMeterToSecondRunRatio() > 0 ? Math.round(meterDistance / map.getMeterToSecondRunRatio()) : 0;
      long sprintDuration = map.getMeterToSecondSprintRatio() > 0 ? Math.round(meterDistance / map.getMeterToSecondSprintRatio()) : 0;
      distanceView.updateValues(meterDistance, runDuration, sprintDuration);
    }
  }

  private boolean isToolbarExpanded() {
    return toolbarLayout.isToolbar();
  }
}
