/*
 * Draws one marker, a red X with a white outline, centred on a geographic point set through
 * setLocation. Nothing is drawn until a point is set. The bitmap is built once in the constructor
 * and reused on every draw. The projection converts the point to pixels on each frame, so the
 * marker follows panning and zooming.
 */
package com.galvovel.izurvive.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.galvovel.izurvive.activity.App;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public class SearchLocationOverlay extends Overlay {

    /**
     * Both sizes are computed once, when the class is loaded, from whatever App.density holds at
     * that moment. At density 2 the icon is 60 px square and the outline 4 px wide.
     */
    private static final int iconSize = (int) (30*App.density);
    private static final int strokeWidth = (int) (2*App.density);

    private Bitmap icon;
    protected GeoPoint location;

    private final Point screenPoint = new Point();

    /**
     * Constructor
     *
     * @param context the Context
     */
    public SearchLocationOverlay(Context context) {
        this.icon = createIcon();
    }

    @Override
    public void draw(final Canvas canvas, final MapView mapView, boolean shadow) {
        // Skipping the shadow pass keeps the icon from being drawn twice per frame.
        if (!shadow && this.location != null) {
            mapView.getProjection().toPixels(this.location, screenPoint);
            // Subtracting half the width and half the height puts the bitmap's centre, not its
            // top-left corner, on the point.
            canvas.drawBitmap(this.icon, screenPoint.x - (this.icon.getWidth() / 2.0f), screenPoint.y - (this.icon.getHeight() / 2.0f), null);
        }
    }

    public void setLocation(final GeoPoint location) {
        this.location = location;
    }

    private Bitmap createIcon() {
        float centerX = iconSize / 2.0f;
        float centerY = iconSize / 2.0f;
        float centerSize = (float)iconSize / 4;

        Bitmap b = Bitmap.createBitmap((int)iconSize, (int)iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);

        // The path is a plus sign centred on the origin, then shifted to the bitmap centre; the 45
        // degree rotation turns it into an X. At 60 px, each arm is 15 px wide and spans the full
        // 60 px.
        canvas.rotate(45, centerX, centerY);

        Path path = new Path();
        path.moveTo(-centerX, -centerSize / 2);
        path.lineTo(-centerSize / 2, -centerSize / 2);
        path.lineTo(-centerSize / 2, -centerX);
        path.lineTo(centerSize / 2, -centerX);
        path.lineTo(centerSize / 2, -centerSize / 2);
        path.lineTo(centerX, -centerSize / 2);
        path.lineTo(centerX, centerSize / 2);
        path.lineTo(centerSize / 2, centerSize / 2);
        path.lineTo(centerSize / 2, centerX);
        path.lineTo(-centerSize / 2, centerX);
        path.lineTo(-centerSize / 2, centerSize / 2);
        path.lineTo(-centerX, centerSize / 2);
        path.lineTo(-centerX, -centerSize / 2);
        path.close();
        path.offset(centerX, centerY);

        Paint mFillPaint = new Paint();
        mFillPaint.setColor(Color.RED);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setAntiAlias(true);
        mFillPaint.setDither(true);
        canvas.drawPath(path, mFillPaint);

        Paint mStrokePaint = new Paint();
        mStrokePaint.setColor(Color.WHITE);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(strokeWidth);
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setDither(true);
        canvas.drawPath(path, mStrokePaint);

        return b;
    }
}
