/*
 * Callback given the map point of a confirmed tap; returns true when handled.
 */
package com.galvovel.izurvive.map;

import org.osmdroid.util.GeoPoint;

public interface TapDetectorReceiver {
    public boolean onTap(GeoPoint p);
}
