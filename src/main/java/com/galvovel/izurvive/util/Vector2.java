/*
 * Float 2D vector math in which no method changes this vector; methods that return a vector build
 * a new one, and methods that return a float combine the components directly.
 */
package com.galvovel.izurvive.util;

/**
 * Vector2 class - 2D Vector
 *
 */
public class Vector2 {
    public float x, y;

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float length() {
        return (float) Math.sqrt(x*x + y*y);
    }
    
    /**
     * The z-component of the 3D cross product, positive when v lies counterclockwise from this
     * vector.
     */
    public float cross(Vector2 v) {
        return this.x * v.y - this.y * v.x;
    }

    /**
     * Signed angle in radians from this vector to v, between -π and π; from (1,0) to (0,1) cross
     * is 1 and dot is 0, giving π/2.
     */
    public float angleTo(Vector2 v) {
        return (float) Math.atan2(cross(v), dot(v));
    }

    public float angle() {
        return (float) Math.atan2(y, x);
    }

    /**
     * Counterclockwise rotation using the standard 2x2 rotation matrix.
     */
    public Vector2 rotate(float radians) {
        float c = (float) Math.cos(radians);
        float s = (float) Math.sin(radians);

        float xx = x*c - y*s;
        float yy = x*s + y*c;

        return new Vector2(xx, yy);
    }

    public float dot(Vector2 v) {
        return this.x * v.x + this.y * v.y;
    }

    public Vector2 add(Vector2 v) {
        return new Vector2(this.x + v.x, this.y + v.y);
    }

    public Vector2 subtract(Vector2 v) {
        return new Vector2(this.x - v.x, this.y - v.y);
    }

    public Vector2 normalized() {
        float len = length();
        // A zero-length vector returns null instead of dividing by zero, so callers must check the
        // result.
        if (len != 0.0f) {
            return new Vector2(x/len, y/len);
        } else {
            return null;
        }
    }

    public Vector2 scale(float s) {
        return new Vector2(x*s, y*s);
    }

    /**
     * Equal to second.subtract(first): it points from first to second.
     */
    public static Vector2 vectorBetween(Vector2 first, Vector2 second) {
        return new Vector2(second.x - first.x, second.y - first.y);
    }

    @Override
    public String toString() {
        return "{x=" + x + ", y=" + y + "}";
    }
}
