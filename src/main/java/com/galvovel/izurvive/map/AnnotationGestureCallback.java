/*
 * Receives the annotation item that was tapped and answers with a boolean result.
 */
package com.galvovel.izurvive.map;

public interface AnnotationGestureCallback {

  boolean onAnnotationTap(AnnotationOverlayItem annotationOverlayItem);

}
