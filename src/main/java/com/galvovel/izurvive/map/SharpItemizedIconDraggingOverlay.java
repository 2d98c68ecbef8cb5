/*
 * Lets the user move annotation markers by long-pressing and dragging them. ACTION_DOWN hit-tests
 * the markers and remembers the touched one and the touch point. A long press on that marker
 * removes it from the item list and shows a floating ImageView copy in its place. ACTION_MOVE
 * slides the image; ACTION_UP converts the finger position to a coordinate, stores it on the
 * annotation, reports it to AnnotationManagement and adds a fresh marker. A second finger cancels
 * the drag and restores the original marker, and the AnnotationManagement refresh flag stays
 * cleared for the length of a drag.
 */
package com.galvovel.izurvive.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.design.widget.CoordinatorLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.data.AnnotationManagement;
import com.galvovel.izurvive.model.Annotation;

import java.util.Iterator;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.OverlayItem;

public class SharpItemizedIconDraggingOverlay<Item> extends SharpItemizedIconOverlay {

    /**
     * Set by a down event that hits a marker; onLongPress uses it to place the floating image.
     */
    private Point touchDownPoint;
    /**
     * True only between a granted long press and the matching up event or pinch; a non-null
     * draggedItem alone only means a marker was under the finger.
     */
    private boolean dragging = false;
    /**
     * Measured from the drag image in onLongPress, so that the image's bottom centre, not its
     * corner, follows the finger.
     */
    private int handleHalfWidth, handleHeight;
    private AnnotationOverlayItem draggedItem;
    private float dragOffsetX;
    private float dragOffsetY;
    /**
     * Records whether the current gesture began on a marker; the two tap callbacks check it.
     */
    private boolean itemTouched = false;
    public ImageView dragImageView = null;

    private AnnotationManagement annotationManagement;

    public SharpItemizedIconDraggingOverlay(final Context context, final List<OverlayItem> pList,
                                     final OnItemGestureListener<OverlayItem> pOnItemTapListener,
                                            AnnotationManagement annotationManagement, ImageView imagemoved) {
        super(context, pList, pOnItemTapListener);
        this.annotationManagement = annotationManagement;
        this.dragImageView = imagemoved;
    }


    @Override
    public boolean onTouchEvent(MotionEvent e, MapView mapView) {

        boolean overlayTouched = false;
        boolean isTouchEventConsumed = false;
        int action = e.getAction();
        int x = (int) e.getX();
        int y = (int) e.getY();
        Projection projection = mapView.getProjection();
        AnnotationOverlayItem item = null;

        Point p = new Point(0,0);

        // A second finger cancels any pending drag state, puts a lifted marker back and leaves the
        // gesture to the superclass.
        if ( e.getPointerCount() > 1 ) { // on pinch
            // Only a lifted marker is missing from the list, so only in that case is the original
            // item added back and the image hidden.
            if (draggedItem != null && dragging) {
                dragImageView.setVisibility(View.GONE);
                mItemList.add(draggedItem);
                populate();
                mapView.invalidate();
                annotationManagement.setRefreshNeeded(true);
            }
            itemTouched = false;
            draggedItem = null;
            dragging = false;
            return super.onTouchEvent(e, mapView); // overlay is not touched do not consume event and push it to active overlays
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                itemTouched = false;
                draggedItem = null;
                Point curScreenCoords = new Point(x, y);

                // iterate over all items
                for (OverlayItem thisItem : mItemList) {

                    // get the item position in screen
                    projection.toPixels(thisItem.getPoint(), p);

                    // Markers are anchored at bottom centre (see SharpItemizedIconOverlay), so the
                    // box runs from half the width left to half right, and from the full height
                    // above the point down to it. With a 40x60 marker, a touch 10 px right and 30
                    // px above gives (10, -30), which is inside. Rect.contains excludes the bottom
                    // edge, so a touch exactly level with the point misses.
                    Rect hitBox = new Rect(
                            -thisItem.getWidth() / 2,
                            -thisItem.getHeight(),
                            thisItem.getWidth() / 2,
                            0);

                    int relativeClickX = curScreenCoords.x - p.x;
                    int relativeClickY = curScreenCoords.y - p.y;
                    // The first hit in list order wins, even where markers overlap.
                    if (hitBox.contains(relativeClickX, relativeClickY)) {
                        // Marker is hit at position (relativeClickX , relativeClickY) of the marker bitmap

                        overlayTouched = true;

                        // The cast requires every item in this overlay to be an
                        // AnnotationOverlayItem.
                        item = (AnnotationOverlayItem) thisItem;
                        break;
                    }
                }

                if (overlayTouched && item != null) {

                    itemTouched = true;

                    draggedItem = item;
                    dragOffsetX = 0.0f;
                    dragOffsetY = 0.0f;

                    dragOffsetX = curScreenCoords.x - p.x;
                    dragOffsetY = curScreenCoords.y - p.y;
                    touchDownPoint = new Point(x, y);

                    dragging = false;
                }
            } break;

            case MotionEvent.ACTION_MOVE:
                if (draggedItem != null && dragging) {

                    dragImageView.setVisibility(View.VISIBLE);
                    // Lifts the image 45 px above the finger so it stays visible; a touch at y=500
                    // puts the image's base at 455. onLongPress and ACTION_UP use the same 45 px,
                    // so the drop lands where the image shows.
                    y -= 50 - 5;
                    moveDragImage(x, y);
                    isTouchEventConsumed = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (draggedItem != null && dragging) {

                    dragImageView.setVisibility(View.GONE);
                    y -= 50 -5;
                    // Converting the shifted point gives the annotation the coordinate under the
                    // image's base, not under the fingertip.
                    GeoPoint geoPoint = (GeoPoint) projection.fromPixels(x, y);

                    Annotation annotation = draggedItem.getAnnotation();
                    annotation.setCoordinate(geoPoint);
                    // The old item stays out of the list; only the new item built from the moved
                    // annotation is added back.
                    AnnotationOverlayItem newItem = new AnnotationOverlayItem(annotation);

                    annotationManagement.moveAnnotation(annotation);

                    // add the moved item back to the overlay
                    mItemList.add(newItem);
                    populate();

                    mapView.invalidate();
                    draggedItem = null;
                    dragging = false;

                    annotationManagement.setRefreshNeeded(true);

                    isTouchEventConsumed = true;
                }
                break;
        }

        // Events not used by a drag, including every down event, still reach the default item
        // handling, so taps and long presses are detected.
        if (!isTouchEventConsumed && super.onTouchEvent(e, mapView)) {
            isTouchEventConsumed = true;
        }

        return isTouchEventConsumed;
    }

    private void moveDragImage(int x, int y) {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) dragImageView.getLayoutParams();
        // The margins place the image's top-left corner so its bottom centre sits at (x, y): a
        // 40x60 image at (200, 455) gets left 180 and top 395. The image's parent must be a
        // CoordinatorLayout for the cast to hold.
        layoutParams.setMargins((x - handleHalfWidth), (y - handleHeight), 0, 0);
        dragImageView.setLayoutParams(layoutParams);
    }

    @Override
    public boolean onLongPress(MotionEvent event, MapView mapView) {
        boolean isLongPressHandled;

        // draggedItem is non-null only when the gesture's down event hit a marker; otherwise the
        // default long-press handling runs.
        if(draggedItem == null) {
            isLongPressHandled = super.onLongPress(event, mapView);
        } else {
            /* check if user has rights / is Owner of this overlayitem */
            isLongPressHandled = true;
            if(draggedItem.getAnnotation().userHasRights()) {
                /* Check internet connection */
                String offlineMessage = App.getAppContext().getString(R.string.message_internet_offline_marker_drag);
                // The drag starts only when App.checkInternetOrToast returns true; otherwise the
                // press is still reported as handled and the marker stays in place.
                if(App.checkInternetOrToast(offlineMessage)) {
                    // Removing the marker from the list hides it on the map while the floating
                    // image stands in; ACTION_UP or a pinch puts a marker back.
                    mItemList.remove(draggedItem);
                    populate();
                    mapView.invalidate();

                    // The handle sizes are read after the bitmap is set because they come from the
                    // image's new drawable.
                    dragImageView.setImageBitmap(draggedItem.getCachedBitmap());
                    handleHalfWidth = dragImageView.getDrawable().getIntrinsicWidth() / 2;
                    handleHeight = dragImageView.getDrawable().getIntrinsicHeight();

                    moveDragImage(touchDownPoint.x, touchDownPoint.y - 45);
                    dragImageView.setVisibility(View.VISIBLE);
                    // From here ACTION_MOVE and ACTION_UP act on the drag, and the refresh flag
                    // stays off until one of them or a pinch ends it.
                    dragging = true;
                    annotationManagement.setRefreshNeeded(false);
                }
            } else {
                String missingRightsMessage = App.getAppContext().getString(R.string.message_marker_drag_no_permission);
                Toast.makeText(App.getAppContext(), missingRightsMessage, Toast.LENGTH_SHORT).show();
            }
        }

        return isLongPressHandled;
    }

    /*
    The following two functions only pass taps on when an item was touched
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        // itemTouched is reset on each down event and on a pinch, so it reflects only where the
        // current gesture began.
        if (itemTouched)
            return super.onSingleTapConfirmed(event, mapView);
        else
            return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event, MapView mapView) {
        if (itemTouched)
            return super.onSingleTapUp(event, mapView);
        else
            return false;
    }


    /**
     * Remove AnnotationItem form itemList
     * @param annotation The annotation to remove
     */
    public void removeAnnotationItem(Annotation annotation) {
        AnnotationOverlayItem delItem = null;
        OverlayItem thisItem;
        // iterate over all items
        for( Iterator<OverlayItem> it = mItemList.iterator(); it.hasNext(); ) {
            thisItem = it.next();
            if (thisItem instanceof AnnotationOverlayItem) {
                delItem = (AnnotationOverlayItem) thisItem;
                // Matching uses Annotation.equals, which ignores the coordinate, so an annotation
                // that has been moved still finds its item.
                if (annotation.equals(delItem.getAnnotation()))
                    break;
                else
                    delItem = null;
            }
        }

        removeItem(delItem);
    }

}
