/*
 * Builds an osmdroid map marker for an annotation: the constructor places the item at the
 * annotation's coordinate and at once renders the bitmap used as its marker drawable. The bitmap
 * stacks a translucent rounded label bubble, holding a type icon and the displayed name, above a
 * shrunken copy of the annotation's own icon, centred horizontally. The last rendered bitmap is
 * kept so callers can reuse it without drawing again.
 */
package com.galvovel.izurvive.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.model.Annotation;

import org.osmdroid.views.overlay.OverlayItem;

/**
 * OverlayItem whose marker is a bubble showing the annotation type and name above the annotation icon
 */

public class AnnotationOverlayItem extends OverlayItem {

  /**
   * Sizes scale with App's screen density, so at density 2.0 the bubble's type icon is 40px wide
   * and the bubble 52px tall.
   */
  private static final int iconWidth = (int) (20.0 * App.density);
  private static final int bubbleHeight = (int) (26.0 * App.density);
  public static final int labelTextSize = (int) (13.0 * App.density);
  private final static int bubbleGap = (int) (2.0 * App.density);
  private Annotation annotation;
  /**
   * Holds the result of the latest renderBitmap call, which the constructor has already made.
   */
  private Bitmap cachedBitmap;

  public AnnotationOverlayItem(Annotation annotation) {

    // Title and snippet stay empty because the name is drawn into the marker bitmap instead.
    super("", "", annotation.getCoordinate());
    this.annotation = annotation;
    mMarker = new BitmapDrawable(App.getAppResources(), renderBitmap());
  }

  /**
   * Renders the marker bitmap: a label bubble with type icon and name, and the annotation icon below it.
   */
  public Bitmap renderBitmap() {

    // label measuring
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.BLACK);
    paint.setTextSize(labelTextSize);
    // The same paint draws the text later, so this measurement matches the drawn width.
    float labelWidth = paint.measureText(annotation.getDisplayingName());

    // For example, at density 1.0 a name 60px wide gives a bubble 20 + 60 + 13 = 93px wide.
    int bubbleWidth = iconWidth + (int) Math.ceil(labelWidth) + 13; // 13 is padding around the label

    // icon measuring

    int iconResourceId = annotation.getDrawableIdentifier(App.getAppContext());
    Bitmap iconBmp = BitmapFactory.decodeResource(App.getAppResources(), iconResourceId).copy(Bitmap.Config.ARGB_8888, true);
    int imgWidth = iconBmp.getWidth();
    int imgHeight = iconBmp.getHeight();
    double iconPadding = .85;
    // The compound assignment truncates to int, so a 48px icon becomes 40px (48 × 0.85 = 40.8).
    imgWidth *= iconPadding;
    imgHeight *= iconPadding;
    // The canvas is as wide as the wider of the bubble and the icon, and tall enough for bubble,
    // gap and icon stacked vertically.
    int width = Math.max(bubbleWidth, imgWidth);
    int height = bubbleHeight + imgHeight + bubbleGap;


    Bitmap newbmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas cv = new Canvas(newbmp);

    // bubble drawing

    Paint bubblePaint = new Paint();
    RectF r = new RectF(0, 0, bubbleWidth, bubbleHeight);
    bubblePaint.setStyle(Paint.Style.FILL);
    bubblePaint.setColor(Color.WHITE);
    // Alpha 180 of 255 leaves the map partly visible through the bubble.
    bubblePaint.setAlpha(180);
    cv.drawRoundRect(r, 10, 10, bubblePaint);


    int resource;
    // The bubble icon follows the annotation type; any type not listed here gets the meeting icon.
    switch (annotation.getType()) {
      case HOUSE:
        resource = R.drawable.annotation_house;
        break;
      case VEHICLE:
        resource = R.drawable.annotation_vehicle;
        break;
      case TENT:
        resource = R.drawable.annotation_tent;
        break;
      case PLAYER:
        resource = R.drawable.annotation_player;
        break;
      default:
        resource = R.drawable.annotation_meeting;
        break;
    }

    int drawableStartingPointLeft = 5;
    Bitmap iconBmp16 = BitmapFactory.decodeResource(App.getAppResources(), resource).copy(Bitmap.Config.ARGB_8888, true);
    // The type icon is stretched into a box iconWidth wide, 5px from the left edge, spanning the
    // middle 70% of the bubble height.
    cv.drawBitmap(iconBmp16, null, new RectF(
        drawableStartingPointLeft,
                (int)(bubbleHeight * .15),
        drawableStartingPointLeft + iconWidth,
                (int)(bubbleHeight * .85)), new Paint());

    // Text starts 3px right of the type icon, with its baseline at 70% of the bubble height.
    cv.drawText(annotation.getDisplayingName(),
        drawableStartingPointLeft + iconWidth + 3,
        (int)(bubbleHeight * .7),
        paint);

    // icon drawing
    RectF iconRect = new RectF(width / 2 - imgWidth / 2, bubbleHeight + bubbleGap, width / 2 + imgWidth / 2, bubbleHeight + imgHeight + bubbleGap);
    Paint emptyPaint = new Paint();
    emptyPaint.setAntiAlias(true);
    emptyPaint.setDither(true);
    emptyPaint.setFilterBitmap(true);
    // Filtering smooths the 0.85 downscale, and alpha 216 leaves the icon slightly translucent.
    emptyPaint.setAlpha(216);
    // The icon sits below the bubble and gap, centred by integer halves: width 93 and imgWidth 40
    // give the span 26 to 66.
    cv.drawBitmap(iconBmp, null, iconRect, emptyPaint);
    // Each call allocates new bitmaps and replaces the cached one.
    cachedBitmap = newbmp;
    return newbmp;
  }

  public Annotation getAnnotation() {

    return annotation;
  }

  /**
   * Returns the bitmap last rendered by renderBitmap()
   */
  public Bitmap getCachedBitmap() {

    return cachedBitmap;
  }
}
