/*
 * Creates a search marker overlay, adds it to the map at construction, and passes each new search
 * position to it.
 */
package com.galvovel.izurvive.map;

import com.galvovel.izurvive.activity.App;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class SearchLocationController {

  public SearchLocationOverlay overlay = new SearchLocationOverlay(App.getAppContext());

  public SearchLocationController(MapView mapView) {
    mapView.getOverlays().add(overlay);
  }

  public void setSearchLocation(GeoPoint geoPoint) {
    overlay.setLocation(geoPoint);
  }
}
