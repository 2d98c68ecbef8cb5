/*
 * Draws every loot item with the one default marker, centred on the item's screen position and
 * scaled by a factor shared by all instances.
 */
package com.galvovel.izurvive.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class ItemizedLootIconOverlay extends ItemizedIconOverlay<OverlayItem> {

	/**
	 * Static, so setIconScale affects every instance on its next draw.
	 */
	private static double iconScale = 1;

	public Rect iconBounds = new Rect(); // The working space for the setBounds method. We only need one and we make it here.

	public ItemizedLootIconOverlay(Context ctx, List<OverlayItem> pList, Drawable defaultMarker) {
		super(pList, defaultMarker, null, ctx);
		int markerWidth = defaultMarker.getIntrinsicWidth();
		int markerHeight = defaultMarker.getIntrinsicHeight();
		// Marker bounds are centred on the origin, so a 24 x 24 marker gives (-12, -12, 12, 12).
		iconBounds.set(0, 0, markerWidth, markerHeight);
		iconBounds.offset(-markerWidth / 2, -markerHeight / 2);
	}

	@Override
	protected boolean onDrawItem(Canvas canvas, OverlayItem item, Point curScreenCoords, MapView mapView) {
		if (this.mDefaultMarker == null) return false;
		if (this.iconBounds == null) return false;
		// The bounds are scaled, then shifted to the item. At scale 0.5 and position (100, 200),
		// the bounds above become (94, 194, 106, 206).
		this.mDefaultMarker.setBounds(
			(int)(this.iconBounds.left * iconScale) + curScreenCoords.x,
			(int)(this.iconBounds.top * iconScale) + curScreenCoords.y,
			(int)(this.iconBounds.right * iconScale) + curScreenCoords.x,
			(int)(this.iconBounds.bottom * iconScale) + curScreenCoords.y
		);
		this.mDefaultMarker.draw(canvas);
		return true;
	}

	public static void setIconScale(double scale) {
		ItemizedLootIconOverlay.iconScale = computeIconScale(scale);
	}

	public static double computeIconScale(double scale) {
		// A linear map from the caller's scale: 0 gives 0.1, 6 gives 1.0 and 100 gives 15.1.
		return 0.1 + 15 * scale / 100;
	}
}
