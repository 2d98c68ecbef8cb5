/*
 * Lets the user drag once across the map to draw a straight flight line. It then shows two bands
 * around the line, an inner likely band and an outer possible band, both clipped to the map's
 * scrollable area. The overlay draws nothing itself; it owns a line and two polygons that it adds
 * to the map at construction and only updates their points. Enabling clears all shapes and allows
 * a new drag. onScroll rebuilds the shapes on every move, and lifting the finger after a drag
 * locks the overlay, so later touches reach the map until it is enabled again.
 */
package com.galvovel.izurvive.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;

import com.galvovel.izurvive.model.PlanePathParams;
import com.galvovel.izurvive.util.Vector2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.PointL;
import org.osmdroid.util.RectL;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ClippedPolygon;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;

public class PlanePathOverlay extends Overlay {

  /**
   * Kept for its scrollable area limit, which bounds the line and both bands.
   */
  private BoundedMapView mapView;
  private Polyline pathLine;
  private ClippedPolygon likelyArea;
  private ClippedPolygon possibleArea;

  /**
   * Band half-widths from the plane path parameters, 0 when none are given; updateFromDrag scales
   * them by zoom.
   */
  private float likelyLength;
  private float possibleLength;

  private Point startPoint;
  private Point endPoint;
  /**
   * scrolled records that a drag happened since enabling. locked blocks further drags once that
   * drag has ended, and whenever the overlay is disabled.
   */
  private boolean scrolled = false;
  private boolean locked = false;

  public PlanePathOverlay(BoundedMapView mapView, PlanePathParams path) {
    this.mapView = mapView;
    likelyLength = path != null ? path.lengthLikely : 0;
    possibleLength = path != null ? path.lengthPossible : 0;

    // The possible band is added first, then the likely band, then the line, so the line is drawn
    // on top of both bands.
    possibleArea = new ClippedPolygon();
    possibleArea.setFillColor(Color.argb(76, 255, 214, 0));
    possibleArea.setStrokeWidth(6);
    possibleArea.setStrokeColor(Color.argb(216, 255, 214, 0));
    mapView.getOverlays().add(possibleArea);

    likelyArea = new ClippedPolygon();
    likelyArea.setFillColor(Color.argb(76, 0, 200, 83));
    likelyArea.setStrokeWidth(0);
    likelyArea.setStrokeColor(0);
    mapView.getOverlays().add(likelyArea);

    pathLine = new Polyline();
    pathLine.setColor(Color.argb(216, 255, 255, 255));
    pathLine.setWidth(6);
    mapView.getOverlays().add(pathLine);

    // Starts disabled and locked, with empty shapes.
    setEnabled(false);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Disabling also locks. Enabling resets the drag state so one new drag is accepted.
    locked = !enabled;
    scrolled = false;

    //Clear points
    pathLine.setPoints(new ArrayList<GeoPoint>());
    likelyArea.setPoints(new ArrayList<GeoPoint>());
    possibleArea.setPoints(new ArrayList<GeoPoint>());
    possibleArea.setHoles(new ArrayList<List<GeoPoint>>());

    likelyArea.setEnabled(enabled);
    possibleArea.setEnabled(enabled);
    pathLine.setEnabled(enabled);

    mapView.invalidate();
  }

  @Override
  public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    // Nothing to draw
  }

  @Override
  public boolean onTouchEvent(MotionEvent event, MapView mapView) {
    if (!isEnabled() || locked) {
      return false; // Forward if not enabled or locked
    }

    // Only an up event that follows at least one scroll locks the overlay; a plain tap leaves it
    // ready for a drag.
    if (event.getAction() == MotionEvent.ACTION_UP && scrolled) {
      locked = true; // Lock once the drag has finished
    }

    return super.onTouchEvent(event, mapView);
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, MapView mapView) {
    if (!isEnabled() || locked) {
      return false; // Nothing to do here if not enabled or locked
    }

    scrolled = true;

    // e1 is the gesture's first down event, so each call redraws the whole line from the drag
    // origin to the current finger position instead of extending it.
    startPoint = new Point((int) e1.getX(), (int) e1.getY());
    endPoint = new Point((int) e2.getX(), (int) e2.getY());
    updateFromDrag(startPoint, endPoint);

    return true; // Return true if onScroll was handled to prevent map scrolling
  }

  private void updateFromDrag(Point start, Point end) {
    // Works in projected coordinates, the same space toProjectedRect gives for the scrollable
    // area, so the line can be clipped against it.
    PointL projectedPoint1 = toProjectedPoint(start.x, start.y);
    PointL projectedPoint2 = toProjectedPoint(end.x, end.y);
    Vector2 vector1 = new Vector2(projectedPoint1.x, projectedPoint1.y);
    Vector2 vector2 = new Vector2(projectedPoint2.x, projectedPoint2.y);

    LineMath.Line line = new LineMath.Line(vector1, vector2);
    RectL clipRect = toProjectedRect(mapView.getScrollableAreaLimit());
    LineMath.Line clippedLine = LineMath.clipToRect(line, clipRect);
    GeoPoint clippedStartPoint = toGeoPoint((long) clippedLine.start.x, (long) clippedLine.start.y);
    GeoPoint clippedEndPoint = toGeoPoint((long) clippedLine.end.x, (long) clippedLine.end.y);
    List<GeoPoint> points = new ArrayList<GeoPoint>();
    points.add(clippedStartPoint);
    points.add(clippedEndPoint);
    pathLine.setPoints(points);

    double zoom = mapView.getZoomLevelDouble();
    // Band widths grow with zoom. For example, a length of 10 at zoom 3 gives 10 × 2² × 1.8 = 72
    // before the projected scaling below.
    long likelyDistance = (long) (likelyLength * Math.pow(2, zoom - 1) * 1.8f);
    long possibleDistance = (long) (possibleLength * Math.pow(2, zoom - 1) * 1.8f);

    // Scale that value by the exponent difference thats required to bring it int beeing comparable with scrollableAreaLimt
    double projectedPowerDifference = mapView.getProjection().getProjectedPowerDifference();
    likelyDistance *= projectedPowerDifference;
    possibleDistance *= projectedPowerDifference;

    List<PointL> likelyVertices = buildPolygonPoints(clippedLine, clipRect, likelyDistance);
    List<GeoPoint> likelyGeoVertices = new ArrayList<GeoPoint>();
    GeoPoint geoPoint;
    for (PointL point : likelyVertices) {
      geoPoint = toGeoPoint(point.x, point.y);
      likelyGeoVertices.add(new GeoPoint(geoPoint.getLatitude(), geoPoint.getLongitude()));
    }
    likelyArea.setPoints(likelyGeoVertices);

    List<PointL> possibleVertices = buildPolygonPoints(clippedLine, clipRect, possibleDistance);
    List<GeoPoint> possibleGeoVertices = new ArrayList<GeoPoint>();
    for (PointL point : possibleVertices) {
      geoPoint = toGeoPoint(point.x, point.y);
      possibleGeoVertices.add(new GeoPoint(geoPoint.getLatitude(), geoPoint.getLongitude()));
    }
    possibleArea.setPoints(possibleGeoVertices);

    List<List<GeoPoint>> holes = new ArrayList<List<GeoPoint>>();
    // Reversing the likely outline before using it as a hole gives it the opposite winding to the
    // possible outline. The likely band is then cut out of the possible band, so the two do not
    // overlap.
    Collections.reverse(likelyGeoVertices);
    holes.add(likelyGeoVertices);
    possibleArea.setHoles(holes);

    mapView.invalidate();
  }

  /**
   * Converts a screen position to mercator pixels at the current zoom, then scales them by the
   * projection's power difference into projected coordinates.
   */
  public PointL toProjectedPoint(int screenX, int screenY) {
    double projectedPowerDifference = mapView.getProjection().getProjectedPowerDifference();
    PointL p = mapView.getProjection().toMercatorPixels(screenX, screenY, null);
    return new PointL((long) (p.x * projectedPowerDifference), (long) (p.y * projectedPowerDifference));
  }

  /**
   * Gives the projected corners of the box, north-west as left/top and south-east as right/bottom.
   */
  public RectL toProjectedRect(BoundingBox boundingBox) {
    GeoPoint latlng = new GeoPoint(boundingBox.getLatNorth(), boundingBox.getLonWest());
    PointL leftTop = mapView.getProjection().toProjectedPixels(latlng.getLatitude(), latlng.getLongitude(), true, null);
    latlng = new GeoPoint(boundingBox.getLatSouth(), boundingBox.getLonEast());
    PointL rightBottom = mapView.getProjection().toProjectedPixels(latlng.getLatitude(), latlng.getLongitude(), true, null);
    return new RectL(leftTop.x, leftTop.y, rightBottom.x, rightBottom.y);
  }

  public GeoPoint toGeoPoint(long mCLeft, long mCTop) {
    // Reads the coordinates as pixels of a world map at zoom 30, the scale at which projected
    // coordinates are converted back here.
    return TileSystem.getGeoFromMercator(mCLeft, mCTop, TileSystem.MapSize(30.0), null, false, false);
  }

  /**
   * Builds the outline of a band of the given half-width around the line, clipped to the rect, as
   * vertices sorted by angle around the rect's centre. Returns an empty list when the line has
   * zero length and so has no direction.
   */
  private List<PointL> buildPolygonPoints(LineMath.Line line, RectL rect, long distance) {
    // Get the start and endpoint from the line
    Vector2 startPoint = line.start;
    Vector2 endPoint = line.end;

    // Calculate the direction of the line
    Vector2 ab = endPoint.subtract(startPoint).normalized();
    // Check is that line is invalid
    if (ab == null) {
      return new ArrayList<PointL>(); // Return a empty list in this case
    }
    // A vector perpendicular to the line with length distance; the two band edges lie one normal
    // to each side of the line.
    Vector2 normal = ab.rotate((float) (Math.PI / 2)).scale(distance);

    // Calculate points, parallel to the startpoint, endpoint, normal
    Vector2 triStartPoint = startPoint.add(normal);
    Vector2 triEndPoint = endPoint.add(normal);
    Vector2 quadStartPoint = startPoint.subtract(normal);
    Vector2 quadEndPoint = endPoint.subtract(normal);

    // Calculate and clip the line from the start and end point to the rect (2x)
    LineMath.Line triLine = new LineMath.Line(triStartPoint, triEndPoint);
    LineMath.Line quadLine = new LineMath.Line(quadStartPoint, quadEndPoint);
    LineMath.Line clippedTriLine = LineMath.clipToRect(triLine, rect);
    LineMath.Line clippedQuadLine = LineMath.clipToRect(quadLine, rect);

    double angleTriToQuad = Vector2.vectorBetween(clippedTriLine.end, clippedTriLine.start).angleTo(Vector2.vectorBetween(clippedQuadLine.end, clippedQuadLine.start));
    // With both edges pointing the same way, their starts lie at one end of the band and their
    // ends at the other, which the two sector selections below rely on.
    if (Math.abs(angleTriToQuad) > 0.5) {
      // The clipped line from quadStartPoint to quadEndPoint is upside down! Flip it to have the same direction as triLine.
      clippedQuadLine = new LineMath.Line(clippedQuadLine.end, clippedQuadLine.start);
    }

    // Reference point for the angle sort, taken from the rect
    Vector2 center = new Vector2(rect.left + (rect.right - rect.left) / 2, rect.top + (rect.bottom - rect.top) / 2);

    // Build a clockwise order list with all four rect points and its angles in relation to the center
    Vector2 tl = new Vector2(rect.left, rect.top);
    Vector2 tr = new Vector2(rect.right, rect.top);
    Vector2 br = new Vector2(rect.right, rect.bottom);
    Vector2 bl = new Vector2(rect.left, rect.bottom);
    List<VectorWithAngle> rectPoints = new ArrayList<VectorWithAngle>();
    rectPoints.add(new VectorWithAngle(tl, Vector2.vectorBetween(center, tl).angle()));
    rectPoints.add(new VectorWithAngle(tr, Vector2.vectorBetween(center, tr).angle()));
    rectPoints.add(new VectorWithAngle(br, Vector2.vectorBetween(center, br).angle()));
    rectPoints.add(new VectorWithAngle(bl, Vector2.vectorBetween(center, bl).angle()));

    // Get rect vertices that are rendered inbetween
    List<Vector2> strip1Vertices = selectVerticesInSector(clippedTriLine.start, clippedQuadLine.start, center, rectPoints);
    List<Vector2> strip2Vertices = selectVerticesInSector(clippedTriLine.end, clippedQuadLine.end, center, rectPoints);

    // Merge and reorder polygon vertices by angle
    List<Vector2> poly = new ArrayList<Vector2>();
    poly.add(clippedTriLine.start);
    poly.add(clippedTriLine.end);
    poly.add(clippedQuadLine.start);
    poly.add(clippedQuadLine.end);
    poly.addAll(strip1Vertices);
    poly.addAll(strip2Vertices);
    List<VectorWithAngle> polygonVectorList = new ArrayList<VectorWithAngle>();
    for (Vector2 vector : poly) {
      polygonVectorList.add(new VectorWithAngle(vector, Vector2.vectorBetween(center, vector).angle()));
    }
    // Sorting by angle around the rect centre sets the order in which the vertices are joined into
    // the outline.
    Collections.sort(polygonVectorList, new Comparator<VectorWithAngle>() {
      @Override
      public int compare(VectorWithAngle v1, VectorWithAngle v2) { // Compare angles
        return Float.compare(v1.angle, v2.angle);
      }
    });

    // Create result list and return it
    List<PointL> result = new ArrayList<PointL>();
    for (VectorWithAngle vector : polygonVectorList) {
      result.add(new PointL((long) vector.vector.x, (long) vector.vector.y));
    }
    return result;
  }

  /**
   * Returns the corners whose angle around the centre lies strictly between the angles of a and b.
   * When the two limits are more than π apart, the sector on the other side is used: limits 0.5
   * and 5.5 become 5.5 to 0.5 + 2π ≈ 6.78, and the corner's angle is wrapped with the modulo
   * before the check.
   */
  private List<Vector2> selectVerticesInSector(Vector2 a, Vector2 b, Vector2 center, List<VectorWithAngle> vertices) {
    List<VectorWithAngle> limit = new ArrayList<VectorWithAngle>();
    limit.add(new VectorWithAngle(a, Vector2.vectorBetween(center, a).angle()));
    limit.add(new VectorWithAngle(b, Vector2.vectorBetween(center, b).angle()));

    List<Vector2> result = new ArrayList<Vector2>();
    for (VectorWithAngle vector : vertices) {
      boolean gt = limit.get(0).angle > limit.get(1).angle;
      float startAngle = gt ? limit.get(1).angle : limit.get(0).angle;
      float endAngle = gt ? limit.get(0).angle : limit.get(1).angle;
      float[] angles = {startAngle, vector.angle, endAngle};
      if (angles[2] - angles[0] > Math.PI) { // Use the sector across 0/360 degree: swap the limits and shift by 360 degree to check order without angle jumps
        float upperAngle = angles[2];
        angles[2] = (float) (angles[0] + 2 * Math.PI);
        angles[1] = (float) ((angles[1] + 2 * Math.PI) % (2 * Math.PI));
        angles[0] = upperAngle;
      }
      boolean inbetween = angles[0] < angles[1] && angles[1] < angles[2];
      if (inbetween) {
        result.add(vector.vector);
      }
    }
    return result;
  }

  /**
   * Pairs a point with its angle around the rect centre, for sorting and sector checks.
   */
  public static class VectorWithAngle {
    Vector2 vector;
    float angle;

    public VectorWithAngle(Vector2 vector, float angle) {
      this.vector = vector;
      this.angle = angle;
    }
  }
}
