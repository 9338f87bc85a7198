package com.qozix.tileview.geom;

/**
 * Stand-in for TileView's scaling helper (com.qozix.tileview.geom.FloatMathHelper), which no
 * registry here serves.
 */
public final class FloatMathHelper {

    private FloatMathHelper() {
    }

    /** A base-size pixel value at the given scale, rounded to whole pixels. */
    public static int scale(int value, float scale) {
        return Math.round(value * scale);
    }
}
