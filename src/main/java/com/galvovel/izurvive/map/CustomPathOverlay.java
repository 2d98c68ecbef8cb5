/*
 * Lets the user lay a measuring path of tapped points on an osmdroid map and move existing points
 * after a long press. It draws arrowed segments, point markers, and labels for each segment's
 * distance, bearing and travel time. Each point keeps a projected position, set in addGeoPoint or
 * while dragging, and draw turns it into screen pixels every frame, culling segments outside the
 * view. The path is stroked into an off-screen bitmap the size of the screen and copied onto the
 * map canvas, then markers and labels are drawn on top. Three animators share this class as their
 * update listener, and the total length goes to an optional listener whenever points are added or
 * moved.
 */
package com.galvovel.izurvive.map;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ComposePathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.activity.App;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.PointL;
import org.osmdroid.util.RectL;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

public class CustomPathOverlay extends Overlay implements ValueAnimator.AnimatorUpdateListener {

	/**
	 * All sizes are density-scaled pixels read from App.density when the class first loads, so
	 * that value must be set before this class is used. touchSlop is both the hit-test margin and
	 * the side length of the marker bitmap.
	 */
	private static final int touchSlop = (int)(20 * App.density);
	private static final int strokeWidth = (int)(2 * App.density);
	private static final float textSize = 13 * App.density;
	private static final float labelOffset = 10 * App.density;
	private static final float arrowWidth = 9 * App.density;
	private static final float arrowSpacing = 10 * App.density;
	private static final float dashLength = 4 * App.density;
	private static final float pulseStrokeWidth = 5 * App.density;
	private static final float pulseMaxRadius = 50 * App.density;

	/**
	 * Rebuilt on every draw call, and holds only the visible segments as screen-pixel contours.
	 */
	private final Path path = new Path();
	/**
	 * Reused scratch rectangle that bounds the current segment in projected coordinates for the
	 * visibility test.
	 */
	private final RectL segmentBounds = new RectL();
	/**
	 * While the reveal animation runs, this is the length of path drawn before the newest segment;
	 * the dash grows from here to the full length.
	 */
	private float pathLength;
	/**
	 * Scratch references to the two ends of the segment being processed; both loops in draw
	 * reassign them.
	 */
	private PathPoint segmentStart;
	private PathPoint segmentEnd;
	private NumberFormat numberFormat;
	/**
	 * Off-screen bitmap and its canvas, recreated only when the screen size changes.
	 */
	private Canvas bufferCanvas;
	private Bitmap buffer;
	/**
	 * Created on the first draw and reused after that; the theme is fixed at construction, so the
	 * bitmap never needs rebuilding.
	 */
	private Bitmap markerBitmap;
	private Paint linePaint;
	private Paint labelOutlinePaint;
	private Paint labelPaint;
	private ValueAnimator markerAnimator;
	private ValueAnimator dashAnimator;
	private ValueAnimator pulseAnimator;
	private double walkSpeed;
	private double runSpeed;
	/**
	 * Together with pixelToMeterRatio, divides a point's stored distance to get the metres shown
	 * in labels; scaleFactor is also passed to the distance listener.
	 */
	private double scaleFactor = 1.0D;
	private double pixelToMeterRatio = 1.0D;
	private List<PathPoint> points;
	private PathEffect arrowEffect;
	/**
	 * Dash pattern of {visible length, effectively endless gap}. Only the first entry changes, so
	 * a DashPathEffect built from it shows just the leading part of the path.
	 */
	private float[] dashIntervals;
	private MapView mapView;
	private boolean themeDark = true;
	/**
	 * True from a finger-down on a marker until the first scroll or a long press; used to show the
	 * drag tip at most once per touch.
	 */
	private boolean pointPressed;
	/**
	 * The point being moved. onLongPress sets it, and finger-up or cancel clears it.
	 */
	private PathPoint draggedPoint;
	private OnDistanceChangeListener distanceListener;
	private Paint pulsePaint;

	public CustomPathOverlay(Context context, MapView mapView, double scaleFactor, double pixelToMeterRatio,
							 double walkSpeed, double runSpeed, boolean themeDark) {
		super(context);
		this.dashIntervals = new float[] { 0, Float.MAX_VALUE };
		this.mapView = mapView;
		this.scaleFactor = scaleFactor;
		this.pixelToMeterRatio = pixelToMeterRatio;
		this.walkSpeed = walkSpeed;
		this.runSpeed = runSpeed;
		this.themeDark = themeDark;
		this.numberFormat = NumberFormat.getInstance();
		this.points = new ArrayList();
		this.linePaint = new Paint();
		this.linePaint.setColor(lineColor());
		// Stamps a small chevron every arrowSpacing pixels, rotated to follow the path, so
		// segments read as direction arrows instead of a plain stroke.
		this.arrowEffect = new PathDashPathEffect(buildArrowPath(arrowWidth, arrowWidth / 2), arrowSpacing, 0, PathDashPathEffect.Style.ROTATE);
		this.linePaint.setStyle(Paint.Style.STROKE);
		this.linePaint.setStrokeWidth(0);
		this.linePaint.setAntiAlias(true);
		this.linePaint.setDither(true);
		this.labelOutlinePaint = new Paint();
		this.labelOutlinePaint.setTextSize(textSize);
		this.labelOutlinePaint.setTextAlign(Paint.Align.CENTER);
		this.labelOutlinePaint.setColor(labelOutlineColor());
		this.labelOutlinePaint.setAntiAlias(true);
		this.labelOutlinePaint.setDither(true);
		this.labelPaint = new Paint();
		this.labelPaint.setTextSize(textSize);
		this.labelPaint.setTextAlign(Paint.Align.CENTER);
		this.labelPaint.setColor(labelColor());
		this.labelPaint.setAntiAlias(true);
		this.labelPaint.setDither(true);
		this.pulsePaint = new Paint();
		this.pulsePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		PathEffect pulsePathEffect = new DashPathEffect(new float[] { dashLength, dashLength }, 0);
		this.pulsePaint.setStrokeWidth(pulseStrokeWidth);
		this.pulsePaint.setStyle(Paint.Style.STROKE);
		this.pulsePaint.setPathEffect(pulsePathEffect);
		this.pulsePaint.setColor(pulseColor());
		// Drives the reveal of the newest segment from 0 to 1 over 200 ms; draw turns the value
		// into a dash length.
		this.dashAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
		this.dashAnimator.setDuration(200L);
		this.dashAnimator.addUpdateListener(this);
		this.markerAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
		this.markerAnimator.setDuration(200L);
		// The overshoot makes the newest marker briefly grow past full size before it settles.
		this.markerAnimator.setInterpolator(new OvershootInterpolator(3));
		this.markerAnimator.addUpdateListener(this);
		// The pulse radius starts at half the touch slop (integer division) and decelerates out to
		// pulseMaxRadius over one second.
		this.pulseAnimator = ValueAnimator.ofFloat(touchSlop / 2, (float) pulseMaxRadius);
		this.pulseAnimator.setDuration(1000L);
		this.pulseAnimator.setInterpolator(new DecelerateInterpolator());
		this.pulseAnimator.addUpdateListener(this);
	}

	/**
	 * Colours flip with the theme: a light line and text on the dark theme, dark ones on the light
	 * theme. Fill and outline take the opposite colour so markers and labels stand out from the
	 * line.
	 */
	private int lineColor() {
		return themeDark ? 0xFFFFFFFF : 0xFF000000;
	}

	private int fillColor() {
		return themeDark ? 0xFF000000 : 0xFFFFFFFF;
	}

	private int labelColor() {
		return themeDark ? 0xFFFFFFFF : 0xFF000000;
	}

	private int labelOutlineColor() {
		return themeDark ? 0xFF000000 : 0xFFFFFFFF;
	}

	private int pulseColor() {
		return themeDark ? 0xFFCCCCCC : 0xFF888888;
	}

	/**
	 * Removes all points and any drag in progress, then redraws; no distance callback is made.
	 */
	public void clear() {
		this.points.clear();
		this.path.rewind();
		this.draggedPoint = null;
		this.mapView.invalidate();
	}

	public void addPoint(IGeoPoint location) {
		addGeoPoint(this.mapView, location.getLatitudeE6(), location.getLongitudeE6());
	}

	/**
	 * Clamps the E6 coordinates to valid ranges, so a latitude of 95,000,000 becomes 90,000,000.
	 * It stores the projected position so draw only has to map it to screen pixels, and starts the
	 * marker pop and the segment reveal together.
	 */
	private void addGeoPoint(MapView mapView, int latE6, int lonE6) {
		latE6 = Math.max(Math.min(latE6, 90000000), -90000000);
		lonE6 = Math.max(Math.min(lonE6, 180000000), -180000000);
		PathPoint pathPoint = new PathPoint(new GeoPoint(latE6, lonE6));
		PointL projectedPoint = new PointL();
		mapView.getProjection().toProjectedPixels(latE6, lonE6, projectedPoint);
		pathPoint.setProjectedPoint(projectedPoint);
		this.points.add(pathPoint);
		// A single point has no length, so the listener is first called once a segment exists.
		if (this.points.size() >= 2) {
			updateDistance();
		}
		this.markerAnimator.start();
		this.dashAnimator.start();
		mapView.invalidate();
	}

	/**
	 * Sums the distances between consecutive points in list order. With fewer than two points the
	 * loop never runs and 0 is reported.
	 */
	public void updateDistance() {
		double distance = 0.0D;
		for (int i = 1; i < this.points.size(); ++i) {
			PathPoint thisPoint = this.points.get(i);
			PathPoint previousPoint = this.points.get(i - 1);
			double segmentDistance = thisPoint.distanceTo(previousPoint);
			distance += segmentDistance;
		}
		if (this.distanceListener != null) {
			this.distanceListener.onDistanceChanged(this, distance, this.scaleFactor);
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Only the non-shadow pass draws anything.
		if (shadow) {
			return;
		}

		int pointCount = this.points.size();
		if (pointCount == 0) {
			return;
		}

		// The path is rebuilt each frame because screen positions change with every pan and zoom.
		this.path.rewind();

		Projection osmdroidProjection = mapView.getProjection();
		Rect screenRect = osmdroidProjection.getScreenRect();
		// A negative inset grows the screen rectangle by half the touch slop on each side, so
		// segments whose ends lie just beyond the edge still count as visible.
		screenRect.inset(-(touchSlop / 2), -(touchSlop / 2));
		// Converted to projected coordinates so it can be compared with the points' stored
		// projected positions.
		RectL viewRect = CustomProjection.projectRect(screenRect, osmdroidProjection);

		if (pointCount == 1) {
			// A single point has no segment, so project it here for its marker
			PathPoint lastPathPoint = this.points.get(0);
			lastPathPoint.setPixelPoint(CustomProjection.toPixelPoint(lastPathPoint.getProjectedPoint(), null, osmdroidProjection));
		}

		pathLength = 0.f;
		// Each segment's bounding box in projected space is tested against the view. A hidden
		// segment has its end points' pixel positions cleared, which hides their markers and
		// labels below and makes the next visible segment start a new contour. While the reveal
		// runs, culling is skipped so the measured lengths cover the whole path.
		for (int i = 1; i < pointCount; ++i) {
			this.segmentStart = this.points.get(i - 1);
			this.segmentEnd = this.points.get(i);
			this.segmentBounds.set(this.segmentStart.getProjectedPoint().x, this.segmentStart.getProjectedPoint().y, this.segmentStart.getProjectedPoint().x, this.segmentStart.getProjectedPoint().y);
			this.segmentBounds.union(this.segmentEnd.getProjectedPoint().x, this.segmentEnd.getProjectedPoint().y);

			// Only render segments that are visible on the screen
			if (!this.dashAnimator.isRunning() && !RectL.intersects(viewRect, this.segmentBounds)) {
				// Disable pixel point, so we don't render marker icon for this segment
				if (i == 1) {
					// Point 0 is only ever a segment start, so it is cleared here; every later
					// point is cleared as the end of its own segment.
					this.points.get(i - 1).setPixelPoint(null);
				}
				this.points.get(i).setPixelPoint(null);
				continue;
			}

			// A new contour starts at the first segment or after a culled one. Otherwise the start
			// already has a fresh pixel position from the previous iteration's end point.
			if (this.segmentStart.getPixelPoint() == null || i == 1) {
				this.segmentStart.setPixelPoint(CustomProjection.toPixelPoint(this.segmentStart.getProjectedPoint(), null, osmdroidProjection));
				path.moveTo(this.segmentStart.getPixelPoint().x, this.segmentStart.getPixelPoint().y);
				// When the newest segment begins a new contour, the length measured so far is
				// everything before it. With two points this gives 0, so the reveal grows the only
				// segment from nothing.
				if (this.dashAnimator.isRunning() && i == pointCount - 1) {
					pathLength = measurePathLength(path);
				}
			}
			this.segmentEnd.setPixelPoint(CustomProjection.toPixelPoint(this.segmentEnd.getProjectedPoint(), null, osmdroidProjection));
			path.lineTo(this.segmentEnd.getPixelPoint().x, this.segmentEnd.getPixelPoint().y);

			// After drawing up to the second-to-last point, the path so far is everything except
			// the newest segment. With three points it is measured at i = 1, giving the first
			// segment's length.
			if (this.dashAnimator.isRunning() && i == pointCount - 2) {
				pathLength = measurePathLength(path);
			}
		}

		// The buffer is made at the screen size and reused until that size changes.
		if (buffer == null || buffer.getWidth() != mapView.getScreenRect(null).width() || buffer.getHeight() != mapView.getScreenRect(null).height()) {
			buffer = Bitmap.createBitmap(mapView.getScreenRect(null).width(), mapView.getScreenRect(null).height(), Bitmap.Config.ARGB_8888);
			bufferCanvas = new Canvas(buffer);
		}

		// Reveal animation: the visible part of the dash runs from pathLength to the full length
		// as the animator goes from 0 to 1. For example, 300 px drawn before plus a new 100 px
		// segment at 0.5 shows 350 px. The dash trims the path first, then the arrows are stamped
		// along what remains.
		if (this.dashAnimator.isRunning()) {
			float completePathLength = measurePathLength(path);
			float leadingAmount = (Float) this.dashAnimator.getAnimatedValue();
			this.dashIntervals[0] = pathLength + (completePathLength - pathLength) * leadingAmount;
			PathEffect dashEffect = new DashPathEffect(dashIntervals, 0);
			PathEffect pathEffect = new ComposePathEffect(this.arrowEffect, dashEffect);
			this.linePaint.setPathEffect(pathEffect);
		} else {
			this.linePaint.setPathEffect(this.arrowEffect);
		}

		// Clear the reused buffer, then shift the canvas so screen-rect coordinates land at the
		// bitmap's origin; the bitmap is drawn back at the same offset.
		bufferCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
		bufferCanvas.save();
		bufferCanvas.translate(-mapView.getScreenRect(null).left, -mapView.getScreenRect(null).top);
		bufferCanvas.drawPath(path, linePaint);
		bufferCanvas.restore();

		canvas.drawBitmap(
			buffer,
			mapView.getScreenRect(null).left,
			mapView.getScreenRect(null).top,
			new Paint()
		);

		if (markerBitmap == null) {
			markerBitmap = createMarkerBitmap();
		}

		// While the drag pulse runs, four dashed rings at 1, 1.15, 1.30 and 1.45 times the
		// animated radius fade outward from alpha 240 down to 30.
		if (this.pulseAnimator.isRunning() && draggedPoint != null && draggedPoint.getPixelPoint() != null) {
			Float radius = (Float) this.pulseAnimator.getAnimatedValue();
			this.pulsePaint.setAlpha(240);
			canvas.drawCircle(draggedPoint.getPixelPoint().x, draggedPoint.getPixelPoint().y, Math.round(radius), pulsePaint);
			this.pulsePaint.setAlpha(170);
			canvas.drawCircle(draggedPoint.getPixelPoint().x, draggedPoint.getPixelPoint().y, Math.round(radius * 1.15), pulsePaint);
			this.pulsePaint.setAlpha(100);
			canvas.drawCircle(draggedPoint.getPixelPoint().x, draggedPoint.getPixelPoint().y, Math.round(radius * 1.30), pulsePaint);
			this.pulsePaint.setAlpha(30);
			canvas.drawCircle(draggedPoint.getPixelPoint().x, draggedPoint.getPixelPoint().y, Math.round(radius * 1.45), pulsePaint);
		}

		// Render markers
		for (int i = 0; i < pointCount; i++) {
			PathPoint point = this.points.get(i);
			// Points whose pixel position was cleared by culling get no marker.
			if (point.getPixelPoint() == null) {
				continue;
			}
			// The newest marker is scaled by the overshooting animator value. Each side is kept at
			// 1 px or more because createScaledBitmap rejects zero sizes, and every marker is
			// centred on its point.
			if (this.markerAnimator.isRunning() && i == pointCount - 1) {
				int markerWidth = Math.max((int)(markerBitmap.getWidth() * ((Float)this.markerAnimator.getAnimatedValue()).floatValue()), 1);
				int markerHeight = Math.max((int)(markerBitmap.getHeight() * ((Float)this.markerAnimator.getAnimatedValue()).floatValue()), 1);
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(markerBitmap, markerWidth, markerHeight, false);
				canvas.drawBitmap(
					scaledBitmap,
					point.getPixelPoint().x - (markerWidth / 2.f),
					point.getPixelPoint().y - (markerHeight / 2.f),
					null
				);
			} else  {
				canvas.drawBitmap(
					markerBitmap,
					point.getPixelPoint().x - (markerBitmap.getWidth() / 2.f),
					point.getPixelPoint().y - (markerBitmap.getHeight() / 2.f),
					null
				);
			}
		}

		// Render distance labels
		for (int i = 1; i < this.points.size(); i++) {
			segmentStart = this.points.get(i - 1);
			segmentEnd = this.points.get(i);
			if (segmentStart.getPixelPoint() == null || segmentEnd.getPixelPoint() == null) {
				continue;
			}
			// The label is anchored at the segment midpoint. line is half the vector from end to
			// start and is used only for its direction.
			PointF position = new PointF(
				(segmentStart.getPixelPoint().x + segmentEnd.getPixelPoint().x) / 2,
				(segmentStart.getPixelPoint().y + segmentEnd.getPixelPoint().y) / 2
			);
			PointF line = new PointF(
				(segmentStart.getPixelPoint().x - segmentEnd.getPixelPoint().x) / 2,
				(segmentStart.getPixelPoint().y - segmentEnd.getPixelPoint().y) / 2
			);
			// The end point's stored distance is divided by scaleFactor and pixelToMeterRatio to
			// get the figure shown in metres.
			double distanceNum = segmentEnd.getDistance() / this.scaleFactor / this.pixelToMeterRatio;
			// atan keeps the angle between -90 and 90 degrees, so the rotated text is never upside
			// down.
			double angle = Math.toDegrees(Math.atan((double) line.y / line.x));
			// Turns the angle into a bearing from start to end, with 0 pointing up and 90 pointing
			// right. Heading right, line = (-50, 0) gives an angle of 0 and a bearing of 90.
			// Heading up, line = (0, 50) gives 90, plus 180, so 360 % 360 = 0. Heading left gives
			// 270.
			int leadAngle = (int) ((90 + angle + (line.x >= 0 ? 180 : 0)) % 360);
			canvas.save();
			// The text is rotated about the midpoint to run along the segment, with distance and
			// bearing above it and travel time below.
			canvas.rotate((float) angle, position.x, position.y);
			drawLabel(canvas, numberFormat.format(Math.round(distanceNum)) + "m  " + (int) leadAngle + "°", position.x, position.y - labelOffset);
			String time = formatDurations(distanceNum);
			// There is no time line when both speeds are zero or less.
			if (time != null) {
				drawLabel(canvas, time, position.x, (float) (position.y + labelOffset));
			}
			canvas.restore();
		}
	}

	/**
	 * Draws the text centred on the point with a 1 px halo: four diagonal copies in the outline
	 * colour, then the main text on top. textWidth is half of descent plus ascent; ascent is
	 * negative, so subtracting it moves the baseline down to centre the text vertically.
	 */
	private void drawLabel(Canvas canvas, String label, float pointX, float pointY) {
		float textWidth = (labelPaint.descent() + labelPaint.ascent()) / 2;
		int outlineSize = 1;
		for (int i = 1; i <= outlineSize; i++) {
			canvas.drawText(label, pointX - i, pointY - textWidth - i, labelOutlinePaint);
			canvas.drawText(label, pointX - i, pointY - textWidth + i, labelOutlinePaint);
			canvas.drawText(label, pointX + i, pointY - textWidth - i, labelOutlinePaint);
			canvas.drawText(label, pointX + i, pointY - textWidth + i, labelOutlinePaint);
		}
		canvas.drawText(label, pointX, pointY - textWidth, labelPaint);
	}

	/**
	 * Builds the chevron stamped along the line. It is arrowLength long on the x axis and
	 * arrowSize tall, centred on the path, with a notch at the back of depth arrowSize / 4. With
	 * the constructor's values it is 9 dp long and 4.5 dp tall.
	 */
	private Path buildArrowPath(float arrowLength, float arrowSize)	{
		Path arrowPath = new Path();
		arrowPath.moveTo(0, -arrowSize / 2);
		arrowPath.lineTo(arrowLength - arrowSize / 4, -arrowSize / 2);
		arrowPath.lineTo(arrowLength, 0);
		arrowPath.lineTo(arrowLength - arrowSize / 4, arrowSize / 2);
		arrowPath.lineTo(0, arrowSize / 2);
		arrowPath.lineTo(0 + arrowSize / 4, 0);
		arrowPath.close();
		return arrowPath;
	}

	/**
	 * Draws a touchSlop-sized marker: a plus shape with arms inset wide spanning the full bitmap,
	 * rotated 45 degrees about the centre so it shows as a cross. It is filled with the fill
	 * colour and outlined in the line colour.
	 */
	private Bitmap createMarkerBitmap() {
		Path diamond = new Path();
		float diamondSize = touchSlop;
		float inset = diamondSize / 4;
		Bitmap bitmap = Bitmap.createBitmap((int)diamondSize, (int)diamondSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.rotate(45, diamondSize / 2, diamondSize / 2);
		diamond.moveTo(-diamondSize / 2, -inset / 2);
		diamond.lineTo(-inset / 2, -inset / 2);
		diamond.lineTo(-inset / 2, -diamondSize / 2);
		diamond.lineTo(inset / 2, -diamondSize / 2);
		diamond.lineTo(inset / 2, -inset / 2);
		diamond.lineTo(diamondSize / 2, -inset / 2);
		diamond.lineTo(diamondSize / 2, inset / 2);
		diamond.lineTo(inset / 2, inset / 2);
		diamond.lineTo(inset / 2, diamondSize / 2);
		diamond.lineTo(-inset / 2, diamondSize / 2);
		diamond.lineTo(-inset / 2, inset / 2);
		diamond.lineTo(-diamondSize / 2, inset / 2);
		diamond.lineTo(-diamondSize / 2, -inset / 2);
		diamond.close();
		// The shape is built around the origin, then shifted to the bitmap centre where the
		// rotation pivots.
		diamond.offset(diamondSize / 2, diamondSize / 2);
		Paint fillPaint = new Paint();
		fillPaint.setColor(fillColor());
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setDither(true);
		canvas.drawPath(diamond, fillPaint);
		Paint borderPaint = new Paint();
		borderPaint.setColor(lineColor());
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(strokeWidth);
		borderPaint.setAntiAlias(true);
		borderPaint.setDither(true);
		canvas.drawPath(diamond, borderPaint);
		return bitmap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt, MapView mapView) {
		// Dragging works in steps: a finger-down on a marker only arms the drag tip, onLongPress
		// picks draggedPoint, moves update it, and up or cancel ends it. Events are consumed only
		// while a point is being dragged, so the map handles them otherwise.
		int action = evt.getAction();
		Projection osmdroidProjection = mapView.getProjection();
		Point pixel;
		PointL projectedPoint;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Prepare for path point dragging
				pixel = new Point((int) evt.getX(), (int) evt.getY());
				PathPoint point = findPointAt(pixel);
				pointPressed = point != null;
				break;

			case MotionEvent.ACTION_MOVE:
				if (draggedPoint != null) {
					// Move point being dragged
					pixel = new Point((int) evt.getX(), (int) evt.getY());
					// While moving, only the projected position changes; the geo point is set
					// once, on release.
					projectedPoint = CustomProjection.toProjectedPoint(pixel, osmdroidProjection);
					draggedPoint.setProjectedPoint(projectedPoint);
					updateDistance();
					mapView.invalidate();
					return true;
				}
				break;

			case MotionEvent.ACTION_UP:
				if (draggedPoint != null) {
					pixel = new Point((int) evt.getX(), (int) evt.getY());
					projectedPoint = CustomProjection.toProjectedPoint(pixel, osmdroidProjection);
					draggedPoint.setProjectedPoint(projectedPoint);
					// On release the geo point is also updated from the final pixel.
					draggedPoint.setGeoPoint(osmdroidProjection.fromPixels(pixel.x, pixel.y));
					updateDistance();
					mapView.invalidate();
					draggedPoint = null;
					return true;
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				// Cancel drops the drag without a final update. The projected position stays at
				// the last move and the geo point is unchanged.
				draggedPoint = null;
				break;
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float distanceX, float distanceY, MapView mapView) {
		// If a scroll starts on a marker, the user is told once per touch that a long press is
		// needed to drag. Returning false lets the map scroll anyway.
		if (pointPressed) {
			pointPressed = false;
			Toast.makeText(App.getAppContext(), R.string.message_path_tip_long_press, Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	@Override
	public boolean onLongPress(MotionEvent evt, MapView mapView) {
		// Clears pointPressed so the tip is not shown, then starts a drag if a marker is under the
		// finger; returning true consumes the long press.
		Point pixel = new Point((int) evt.getX(), (int) evt.getY());
		pointPressed = false;
		PathPoint point = findPointAt(pixel);
		if (point != null) {
			draggedPoint = point;
			pulseAnimator.start();
			return true;
		}
		return false;
	}

	private PathPoint findPointAt(Point pixel) {
		// Returns the first match in list order, so where markers overlap the earliest point wins.
		for (PathPoint point : points) {
			if (isPointNear(point, pixel)) {
				return point;
			}
		}
		return null;
	}

	private boolean isPointNear(PathPoint point, Point touch) {
		if (point.getPixelPoint() != null) {
			// The hit box is a square reaching touchSlop each way from the marker's pixel
			// position. Points without a pixel position, such as culled ones, cannot be hit.
			Rect hitRect = new Rect((int)point.getPixelPoint().x, (int)point.getPixelPoint().y, (int)point.getPixelPoint().x, (int)point.getPixelPoint().y);
			hitRect.inset(-touchSlop, -touchSlop);
			return hitRect.contains((int)touch.x, (int)touch.y);
		}
		return false;
	}

	/**
	 * Calculate the full length of the given path, including any
	 * disconnected contours.
	 * @param path Path to measure.
	 * @return Total length of path.
	 */
	private float measurePathLength(Path path) {
		PathMeasure pathMeasure = new PathMeasure(path, false);
		float length = 0;
		// A do-while, so the first contour counts before nextContour is checked; an empty path
		// gives 0.
		do {
			length += pathMeasure.getLength();
		} while (pathMeasure.nextContour());
		return length;
	}

	/**
	 * Joins the walk and run times as "walk | run", dropping whichever speed is zero or less;
	 * returns null when both are.
	 */
	public String formatDurations(double distance) {
		String walkString = formatDuration(distance, this.walkSpeed);
		String runString = formatDuration(distance, this.runSpeed);
		String timeString = "";
		if (walkString != null) {
			timeString += walkString;
		}
		if (runString != null) {
			if (timeString.length() > 0) timeString += " | ";
			timeString += runString;
		}
		if (timeString.length() == 0) return null;
		return timeString;
	}

	/**
	 * Seconds are distance / speed, rounded; minutes are seconds / 60, rounded, then split into
	 * hours and minutes. For example, 5000 at speed 1 gives 5000 s, 83 min, "1h 23min"; 1000 at
	 * speed 2 gives 500 s, 8 min, "8min".
	 */
	public String formatDuration(double distance, double speed) {
		if (speed <= 0) return null;
		long seconds = Math.round(distance / speed);
		long hours = Math.round(seconds / 60.0F) / 60;
		String timeFormat = (hours > 0 ? hours + "h " : "") + Math.round(seconds / 60.0F) % 60 + "min";
		return timeFormat;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		// All three animators share this callback. Each frame only requests a redraw, and draw
		// reads each animator's current value.
		mapView.invalidate();
	}

	public void setDistanceListener(OnDistanceChangeListener distanceListener) {
		// Only one listener is kept; a later call replaces it, and null stops callbacks.
		this.distanceListener = distanceListener;
	}
}
