/*
 * Holds one point of a measured path: its geographic position, plus projected and pixel positions
 * that callers set. distanceTo measures the straight-line distance between two points' projected
 * positions and stores it for getDistance.
 */
package com.galvovel.izurvive.map;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.PointL;

public class PathPoint {

  private IGeoPoint geoPoint;
  private PointL projectedPoint;
  private PointL pixelPoint;
  private double distance;

  public PathPoint(GeoPoint geoPoint) {
    this.geoPoint = geoPoint;
  }

  public double distanceTo(PathPoint point) {
    // Both points need a projected position first. For example, (0,0) and (3,4) give sqrt(9 + 16)
    // = 5.
    distance = Math.sqrt(Math.pow(getProjectedPoint().x - point.getProjectedPoint().x, 2) + Math.pow(getProjectedPoint().y - point.getProjectedPoint().y, 2));
    return distance;
  }

  public void setGeoPoint(IGeoPoint point) {
    geoPoint = point;
  }

  public PointL getProjectedPoint() {
    return projectedPoint;
  }

  public void setProjectedPoint(PointL projectedPoint) {
    this.projectedPoint = projectedPoint;
  }

  public PointL getPixelPoint() {
    return pixelPoint;
  }

  public void setPixelPoint(PointL pixelPoint) {
    this.pixelPoint = pixelPoint;
  }

  public double getDistance() {
    return distance;
  }
}
