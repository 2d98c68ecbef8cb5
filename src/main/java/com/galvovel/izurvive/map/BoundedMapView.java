/*
 * Extends osmdroid's MapView to keep the scrollable area limit and derive a minimum zoom from it
 * whenever the view is resized, raising the current zoom if it falls below that minimum. A zoom
 * listener keeps ItemizedLootIconOverlay's icon scale in step with the zoom level. The tile
 * archive passed to the constructor is closed on detach, tying its lifetime to the view.
 * centerOnPoint moves the camera to a point, choosing the repeated copy of the map that lies
 * toward it.
 */
package com.galvovel.izurvive.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import microsoft.mappoint.TileSystem;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;

/**
 * MapView with a minimum zoom level derived from the scrollable area limit;
 * closes its tile archive on detach.
 */

public class BoundedMapView extends MapView {

  /**
   * Closed in onDetach, so it must not be shared with anything that outlives this view.
   */
  private MBOfflineTilesFileArchive tileArchive;
  /**
   * Zoom floor from the last resize; protected so subclasses can read or change it.
   */
  protected int minZoomLevel;
  /**
   * Kept from setScrollableAreaLimitDouble because onSizeChanged needs it.
   */
  private BoundingBox scrollableAreaLimit;


  public BoundedMapView(Context context, MapTileProviderBase tileProvider, MBOfflineTilesFileArchive tileArchive) {

     super(context, tileProvider, null, null, true);
     // Seeds the icon scale with the starting zoom, since the listener only reports later zoom
     // changes.
     ItemizedLootIconOverlay.setIconScale(getZoomLevel());
     this.tileArchive = tileArchive;
     setMapListener(new MapListener() {
       @Override
       public boolean onScroll(ScrollEvent event) {

         return false;
       }

       @Override
       public boolean onZoom(ZoomEvent event) {

         ItemizedLootIconOverlay.setIconScale(event.getZoomLevel());
         return false;
       }
     });
  }

  @Override
  public void setScrollableAreaLimitDouble(BoundingBox boundingBox) {
    super.setScrollableAreaLimitDouble(boundingBox);
    // A limit set after the view is sized only affects the minimum zoom at the next size change.
    scrollableAreaLimit = boundingBox;
  }

  public static double getPixelScale() {

    // The ratio of the current tile size to 256px, so 512px tiles give 2.0.
    return (double) TileSystem.getTileSize() / 256;
  }

  /**
   * Computes the minimum zoom level at which the scrollable area limit fills the view.
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {

    super.onSizeChanged(w, h, oldw, oldh);
    // Recomputes only when a limit is set and it restricts at least one axis.
    if (scrollableAreaLimit != null && (isScrollableAreaLimitLatitude() || isScrollableAreaLimitLongitude())) {
      // This is the zoom at which the world map, tileSize × 2^z pixels, matches the view width: w
      // = 1080 with 256px tiles gives log2(4.22) ≈ 2.08.
      double minZoomLevelX = (Math.log((double)w / TileSystem.getTileSize()) / Math.log(2));
      double minZoomLevelY = (Math.log((double) h / TileSystem.getTileSize()) / Math.log(2));
      // With repetition on, the larger rounded-up value is used, so ceil(2.08) = 3 and ceil(1.9) =
      // 2 give 3; otherwise the smaller rounded-down value lets the whole map fit in the view.
      if (isHorizontalMapRepetitionEnabled() || isVerticalMapRepetitionEnabled()) {
        minZoomLevel = Math.max((int)Math.ceil(minZoomLevelX), (int)Math.ceil(minZoomLevelY));
        Point pixelSpan = computePixelSpan(scrollableAreaLimit, minZoomLevel);
        // If the limited area still spans fewer pixels than the view on either axis, this zooms in
        // exactly one more level, but not past the maximum.
        if (pixelSpan != null && (w > pixelSpan.x || h > pixelSpan.y) && minZoomLevel < getMaxZoomLevel()) {
          ++minZoomLevel;
        }
      } else
        minZoomLevel = Math.min((int) Math.floor(minZoomLevelX), (int) Math.floor(minZoomLevelY));


      // Raises the current zoom at once if the new floor lies above it.
      if (getZoomLevel() < getMinZoomLevel()) {
        getController().setZoom(getMinZoomLevel());
      }
    }
  }

  @Override
  public double getMinZoomLevel() {

    // The view-size minimum, which is 0 until onSizeChanged runs with a scrollable area limit set,
    // but never below the tile archive's own minimum zoom.
    return Math.max(minZoomLevel, super.getMinZoomLevel());
  }

  @Override
  public void onDetach() {
    super.onDetach();
    tileArchive.close();

  }

    /**
     * Returns the pixel width and height of the box at the given zoom, or null for a null box; the
     * returned Point is the reused second corner.
     */
    public Point computePixelSpan(BoundingBox scrollableAreaLimit, int zoomLevel) {
    if (scrollableAreaLimit == null) {
      return null;
    }
    Point point1 = TileSystem.LatLongToPixelXY(scrollableAreaLimit.getLatNorth(), scrollableAreaLimit.getLonWest(), zoomLevel, null);
    Point point2 = TileSystem.LatLongToPixelXY(scrollableAreaLimit.getLatSouth(), scrollableAreaLimit.getLonEast(), zoomLevel, null);
    // Absolute differences make the span independent of which corner maps to larger pixel values.
    point2.x = Math.abs(point2.x - point1.x);
    point2.y = Math.abs(point2.y - point1.y);
    return point2;
  }


  /**
   * Scrolls to the given point, picking the repeated copy of it that lies
   * in the direction of the point from the current center.
   *
   * @param point
   */
  public void centerOnPoint(IGeoPoint point) {

    Projection projection = getProjection();
    Point pixelLootPos = new Point();
    projection.toPixels(point, pixelLootPos);
    Rect screenRect = projection.getIntrinsicScreenRect();
    Point pixelCameraPos = new Point(screenRect.centerX(), screenRect.centerY());
    Point pixelCenterPos = new Point(getWidth()/2, getHeight()/2);
    IGeoPoint cameraPoint = projection.fromPixels(pixelCenterPos.x, pixelCenterPos.y);
    // For example, zoom 3 with 256px tiles gives 2048, and shifting by this amount reaches the
    // neighbouring repeated copy.
    int minimalQuant = TileSystem.MapSize(getZoomLevel()); // map size in pixels at the current zoom
    Point cameraTarget = new Point();
    // horizontal wrap
    if (cameraPoint.getLongitude() > point.getLongitude() && pixelCameraPos.x < pixelLootPos.x) {
      cameraTarget.x = pixelLootPos.x - minimalQuant;
    } else if (cameraPoint.getLongitude() < point.getLongitude() && pixelCameraPos.x > pixelLootPos.x) {
      cameraTarget.x = pixelLootPos.x + minimalQuant;
    } else {
      cameraTarget.x = pixelLootPos.x;
    }
    // vertical wrap
    if (cameraPoint.getLatitudeE6() > point.getLatitudeE6() && pixelCameraPos.y > pixelLootPos.y) {
      cameraTarget.y = pixelLootPos.y + minimalQuant;
    } else if (cameraPoint.getLatitudeE6() < point.getLatitudeE6() && pixelCameraPos.y < pixelLootPos.y) {
      cameraTarget.y = pixelLootPos.y - minimalQuant;
    } else {
      cameraTarget.y = pixelLootPos.y;
    }

    // Animates when the controller is osmdroid's MapController; otherwise it jumps straight to the
    // target.
    if (getController() instanceof MapController) {
      ((MapController) getController()).animateTo(cameraTarget.x, cameraTarget.y);
    } else {
      scrollTo(cameraTarget.x, cameraTarget.y);
    }
  }

  public BoundingBox getScrollableAreaLimit() {

    return scrollableAreaLimit;
  }
}
