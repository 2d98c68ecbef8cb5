/*
 * Keeps the osmdroid annotation overlay in step with the Cache and forwards marker edits to the
 * server. Adding, moving and removing annotations first change the Cache and then call
 * RequestManager. Only removeAnnotation also edits the live overlay. removeAnnotation works on the
 * overlay that refreshAnnotations builds, so refreshAnnotations must have run at least once before
 * it. The refreshNeeded flag is set by each refresh and changed elsewhere only through
 * setRefreshNeeded, which the overlay can reach because it receives this object.
 */
package com.galvovel.izurvive.data;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.map.AnnotationGestureCallback;
import com.galvovel.izurvive.map.AnnotationOverlayItem;
import com.galvovel.izurvive.map.SharpItemizedIconDraggingOverlay;
import com.galvovel.izurvive.model.Annotation;
import com.galvovel.izurvive.network.RequestManager;

import java.util.ArrayList;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import timber.log.Timber;

public class AnnotationManagement {

    /**
     * Null until the first refreshAnnotations, and replaced by a new instance on each refresh.
     */
    private SharpItemizedIconDraggingOverlay<AnnotationOverlayItem> annotationOverlay;
    private boolean refreshNeeded = true;
    private MapView mapView;
    private Context context;
    /**
     * Handed to each new overlay, and hidden again at the start of every refresh.
     */
    private ImageView hiddenView;

    public AnnotationManagement(MapView mapView, Context context, ImageView hiddenView) {
        this.mapView = mapView;
        this.context = context;
        this.hiddenView = hiddenView;
    }

    /**
     * Rebuilds the overlay from scratch on every call rather than updating it. The old overlay is
     * taken off first so the map never holds two annotation overlays. Only visible annotations
     * of the current map are shown.
     */
    public synchronized void refreshAnnotations(final AnnotationGestureCallback callback) {
        Timber.d("Refresh all annotations: %s", Cache.getInstance().getAnnotations());

        mapView.getOverlays().remove(annotationOverlay);
        hiddenView.setVisibility(View.GONE);
        refreshNeeded = true;

        ArrayList<OverlayItem> annotations = new ArrayList<OverlayItem>();
        for (Annotation annotation : Cache.getInstance().getAnnotations()) {
            // Both conditions must hold. Annotations of other maps stay in the Cache but are not
            // drawn.
            if (annotation.isVisible() && MapManagement.isCurrentMapIdentifier(annotation.getMapNota())) {
                AnnotationOverlayItem annotationOverlayItem = new AnnotationOverlayItem(annotation);
                annotations.add(annotationOverlayItem);
            }
        }

        annotationOverlay = new SharpItemizedIconDraggingOverlay<AnnotationOverlayItem>(context, annotations,
                new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                    @Override
                    public boolean onItemSingleTapUp(final int index, final OverlayItem item) {
                        // The cast holds because every item added to the list above is an
                        // AnnotationOverlayItem. The callback's return value decides whether the
                        // tap counts as consumed.
                        return callback.onAnnotationTap((AnnotationOverlayItem) item);
                    }

                    @Override
                    public boolean onItemLongPress(final int index, final OverlayItem item) {
                        // not handled here
                        return false;
                    }

                }, this, hiddenView);
        mapView.getOverlays().add(annotationOverlay);
        // Forces a redraw so the rebuilt overlay shows at once.
        mapView.invalidate();
    }

    /**
     * Stores the annotation locally, then posts it through RequestManager. The overlay is not
     * touched here, so the new marker appears only after the next refreshAnnotations.
     */
    public void addAnnotation(final Annotation annotation) {
        Cache.getInstance().putAnnotation(annotation);
        RequestManager.postAnnotation(context, annotation);
    }

    /**
     * Records a Markers/Move analytics event, then replaces the cached copy and posts it through
     * the same postAnnotation call that addAnnotation uses.
     */
    public void moveAnnotation(final Annotation annotation) {
        App.getTracker().send(new HitBuilders.EventBuilder().setCategory("Markers").setAction("Move").build());
        Cache.getInstance().updateAnnotation(annotation);
        RequestManager.postAnnotation(context, annotation);
    }

    /**
     * Unlike add and move, this also removes the item from the live overlay and redraws, so the
     * marker disappears without a full refresh.
     */
    public void removeAnnotation(final Annotation annotation) {
        Cache.getInstance().removeAnnotation(annotation);
        annotationOverlay.removeAnnotationItem(annotation);
        mapView.invalidate();
        RequestManager.removeAnnotation(context, annotation);
    }

    public boolean getRefreshNeeded() {
        return refreshNeeded;
    }

    public void setRefreshNeeded(final boolean refreshNeeded) {
        this.refreshNeeded = refreshNeeded;
    }
}
