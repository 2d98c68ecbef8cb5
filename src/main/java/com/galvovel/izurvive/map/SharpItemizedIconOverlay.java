/*
 * Item overlay that places each marker drawable relative to its map point with integer bounds;
 * only bottom-centre and centre hotspots are offset.
 */
package com.galvovel.izurvive.map;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class SharpItemizedIconOverlay extends ItemizedIconOverlay<OverlayItem> {
    public SharpItemizedIconOverlay(Context pContext, List<OverlayItem> pList, OnItemGestureListener<OverlayItem> pOnItemTapListener) {
        super(pContext, pList, pOnItemTapListener);
    }

    /**
     * Sets the drawable bounds in whole pixels relative to the hotspot
     */
    @Override
    protected synchronized Drawable boundToHotspot( Drawable drawable, OverlayItem.HotspotPlace aHotspot)
    {
        final Rect bounds = new Rect();

        final int markerWidth = drawable.getIntrinsicWidth();
        final int markerHeight = drawable.getIntrinsicHeight();
        // Integer halving rounds toward zero. A 25x41 marker with a bottom-centre hotspot gets
        // bounds (-12, -41, 13, 0), which puts the point under the marker's lower edge.
        bounds.set( 0, 0, markerWidth, markerHeight);

        OverlayItem.HotspotPlace hotspot = aHotspot;
        if ( hotspot == null ) {
            hotspot = OverlayItem.HotspotPlace.BOTTOM_CENTER;
        }

        // Any hotspot other than bottom centre or centre leaves the bounds at (0, 0, w, h), which
        // puts the drawable's top-left corner on the point.
        if ( hotspot == OverlayItem.HotspotPlace.BOTTOM_CENTER) {
            bounds.offset(-markerWidth / 2, -markerHeight);
        } else if ( hotspot == OverlayItem.HotspotPlace.CENTER) {
            bounds.offset(-markerWidth / 2, -markerHeight / 2);
        }

        drawable.setBounds(bounds);
        return drawable;
    }
}
