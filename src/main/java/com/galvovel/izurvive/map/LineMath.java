/*
 * Geometry helpers for clipping a line to a rectangle. findIntersections meets the line, taken as
 * infinite, with each of the rectangle's four edges through intersect. clipToRect keeps the hits
 * that lie within an edge, and tops up from the hits nearest the rectangle centre when fewer than
 * two qualify.
 */
package com.galvovel.izurvive.map;

import android.util.Pair;

import com.galvovel.izurvive.util.Vector2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.osmdroid.util.RectL;

public class LineMath {

	public static class Line {
		Vector2 start;
		Vector2 end;

		public Line(Vector2 start, Vector2 end) {
			this.start = start;
			this.end = end;
		}
		@Override
		public String toString() {
			return "{p1=" + start + ", p2=" + end + "}";
		}
	}

	public static class LineIntersectionResult {
		/**
		 * onLine and onEdge tell whether the point falls strictly inside the first line's segment
		 * and the second line's segment.
		 */
		Vector2 point;
		boolean onLine;
		boolean onEdge;

		public LineIntersectionResult(Vector2 point, boolean onLine, boolean onEdge) {
			this.point = point;
			this.onLine = onLine;
			this.onEdge = onEdge;
		}
	}

	/**
	 * Returns a new line between two points on the rectangle, or the input line when the count is
	 * not exactly two. A zero-length line, for example, intersects nothing and comes back
	 * unchanged.
	 */
	public static Line clipToRect(Line line, RectL rect) {
		List<LineIntersectionResult> results = findIntersections(line, rect);

		List<LineIntersectionResult> result = new ArrayList<>();
		for (LineIntersectionResult res : results) {
			if (res.onEdge) result.add(res);
		}
		if (result.size() < 2) {
			Vector2 rectPoint = new Vector2(rect.left + (rect.right - rect.left) / 2, rect.top + (rect.bottom - rect.top) / 2);
			// We need at least 2 intersection points to generate usable line,
			// so if there is not enough, we need to add more data
			// First sort ALL intersection points by distance to the rect's centre and then get
			// a suitable amount of closest points.
			List<Pair<Vector2,Double>> distances = new ArrayList<>();
			for (LineIntersectionResult res : results) {
				// The squared length is used only to order the points, so squaring does not change
				// the sort.
				double distance = Math.pow(res.point.subtract(rectPoint).length(), 2);
				distances.add(new Pair<>(res.point, distance));
			}
			// Sort by closest first
			Collections.sort(distances, new Comparator<Pair<Vector2,Double>>() {
				@Override
				public int compare(Pair<Vector2,Double> o1, Pair<Vector2,Double> o2) {
					return o1.second.compareTo(o2.second);
				}
			});
			// The number of points still missing: 2 minus the edge hits, so 2 when no edge is hit.
			int min = 2 - result.size();
			for (int i = 0; i < min && i < distances.size(); i++) {
				Vector2 point = distances.get(i).first;
				// Pulls the point onto the rectangle by clamping only the first out-of-range
				// coordinate, checking x before y. This changes the same Vector2 object held in
				// results.
				if (point.x < rect.left) {
					point.x = rect.left;
				} else if (point.x > rect.right) {
					point.x = rect.right;
				} else if (point.y < rect.top) {
					point.y = rect.top;
				} else if (point.y > rect.bottom) {
					point.y = rect.bottom;
				}
				result.add(new LineIntersectionResult(point, false, false));
			}
		}

		if (result.size() != 2) return line;

		return new Line(result.get(0).point, result.get(1).point);
	}

	public static List<LineIntersectionResult> findIntersections(Line line, RectL rect) {
		Line topLine = new Line(new Vector2(rect.left, rect.top), new Vector2(rect.right, rect.top));
		Line rightLine = new Line(new Vector2(rect.right, rect.top), new Vector2(rect.right, rect.bottom));
		Line bottomLine = new Line(new Vector2(rect.left, rect.bottom), new Vector2(rect.right, rect.bottom));
		Line leftLine = new Line(new Vector2(rect.left, rect.top), new Vector2(rect.left, rect.bottom));

		List<LineIntersectionResult> result = new ArrayList<>();

		// Results keep the edge order top, right, bottom, left, skipping any edge parallel to the
		// line.
		LineIntersectionResult i1 = intersect(line, topLine);
		LineIntersectionResult i2 = intersect(line, rightLine);
		LineIntersectionResult i3 = intersect(line, bottomLine);
		LineIntersectionResult i4 = intersect(line, leftLine);

		if (i1 != null) result.add(i1);
		if (i2 != null) result.add(i2);
		if (i3 != null) result.add(i3);
		if (i4 != null) result.add(i4);

		return result;
	}

	/**
	 * Parametric intersection: ua and ub are the fractions along line1 and line2 where the lines
	 * meet. For (0,0)-(10,0) and (5,-5)-(5,5), denom is 100 and ua and ub are both 0.5, giving the
	 * point (5, 0) on both lines. The strict bounds exclude the end points themselves.
	 */
	public static LineIntersectionResult intersect(Line line1, Line line2) {
		double x1 = line1.start.x, y1 = line1.start.y;
		double x2 = line1.end.x, y2 = line1.end.y;
		double x3 = line2.start.x, y3 = line2.start.y;
		double x4 = line2.end.x, y4 = line2.end.y;

		double denom = ((y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1));
		if (denom == 0) return null; // Parallel
		double ua = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3)) / denom;
		double ub = ((x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3)) / denom;

		// Computed from line1's parameter ua; the point is returned even when it lies off both
		// segments.
		Vector2 intersection = new Vector2((float)(x1 + ua * (x2 - x1)), (float)(y1 + ua * (y2 - y1)));
		boolean onLine1 = (ua > 0 && ua < 1);
		boolean onLine2 = (ub > 0 && ub < 1);
		return new LineIntersectionResult(intersection, onLine1, onLine2);
	}
}
