// Stand-in for the clipped polygon overlay that no osmdroid release has: osmdroid's Polygon already
// fills, strokes, clips its rings to the view and cuts out holes, which is all the plane path asks of it.
package org.osmdroid.views.overlay;

public class ClippedPolygon extends Polygon {
}
