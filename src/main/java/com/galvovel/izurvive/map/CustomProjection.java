/*
 * Static helpers that convert between screen pixels and osmdroid projected coordinates, used for
 * the stored path points and the view rectangle.
 */
package com.galvovel.izurvive.map;

import android.graphics.Point;
import android.graphics.Rect;

import org.osmdroid.util.PointL;
import org.osmdroid.util.RectL;
import org.osmdroid.views.Projection;

public class CustomProjection {

	public static RectL projectRect(Rect rectToTransform, Projection projection) {
		// Only the top-left and bottom-right corners are mapped, so the result bounds the view
		// only when the map is not rotated.
		PointL LT = toProjectedPoint(new Point(rectToTransform.left, rectToTransform.top), projection);
		PointL RB = toProjectedPoint(new Point(rectToTransform.right, rectToTransform.bottom), projection);
		return new RectL(LT.x, LT.y, RB.x, RB.y);
	}

	public static PointL toProjectedPoint(Point pixel, Projection projection) {
		double fromPowerDifference = projection.getProjectedPowerDifference();
		// Mercator pixel values at the current zoom are multiplied by the power difference, then
		// truncated to long.
		double mx = projection.getMercatorXFromPixel(pixel.x) * fromPowerDifference;
		double my = projection.getMercatorYFromPixel(pixel.y) * fromPowerDifference;
		return new PointL((long) mx, (long) my);
	}

	public static PointL toPixelPoint(PointL projectedPoint, PointL reuse, Projection projection) {
		// The inverse of toProjectedPoint, delegated to osmdroid with the same power difference.
		return projection.getLongPixelsFromProjected(projectedPoint, projection.getProjectedPowerDifference(), false, reuse);
	}
}
