package com.galvovel.izurvive.map;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Invisible overlay that passes confirmed single taps to the receiver as map coordinates.
 */
public class TapDetectorOverlay extends Overlay {
    private TapDetectorReceiver receiver;
    
    public TapDetectorOverlay(Context ctx, TapDetectorReceiver receiver) {
        super(ctx);
        
        this.receiver = receiver;
    }
    
    @Override
    public void draw(Canvas canvas, MapView view, boolean shadow) {
        // we draw nothing
    }
    
    
    // not so nice workaround to disable handling of touch events on the map
    // when a multi touch was detected (two fingers on screen)
    // > on multi touch, it's only a mini move, not tap or other map interrupting actions
    boolean pressed = false;
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView view) {
        // A tap is reported only if the gesture began with ACTION_DOWN and no handled pointer
        // event has followed.
        if (pressed) {
            GeoPoint p = (GeoPoint) view.getProjection().fromPixels(
                    (int) e.getX(), (int) e.getY());
            
            // The receiver's result decides whether the tap is consumed.
            return receiver.onTap(p);
        }
        
        return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        int action = event.getAction();
        // The action is not masked. ACTION_POINTER_UP therefore matches only pointer index 0, and
        // the POINTER_2 constants match the second pointer.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                break;
            
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_DOWN:
            case MotionEvent.ACTION_POINTER_2_UP:
                pressed = false;
                break;
        }
        
        // Always passes the event on; this overlay never consumes touches itself.
        return super.onTouchEvent(event, mapView);
    }
}
