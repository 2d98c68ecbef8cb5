/*
 * Saves the fragment's map zoom level and map center into a Bundle and reads them back through the
 * shared helper H, which is built with this class's qualified name.
 */
package com.galvovel.izurvive.activity;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

import org.osmdroid.util.GeoPoint;

public class MapFragment$$Icepick<T extends MapFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("com.galvovel.izurvive.activity.MapFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means no saved state: both fields keep their current values and the parent
    // restore is skipped as well.
    if (state == null) {
      return;
    }
    // The zoom is read as a boxed Integer, so a null that was saved comes back as null.
    target.mapZoomLevel = H.getBoxedInt(state, "mapZoomLevel");
    target.mapCenter = H.<GeoPoint>getParcelable(state, "mapCenter");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoxedInt(state, "mapZoomLevel", target.mapZoomLevel);
    H.putParcelable(state, "mapCenter", target.mapCenter);
  }
}
