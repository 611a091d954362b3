// Stand-in for MPAndroidChart (charting.utils.MPPointF), written from the app's calls.
package com.github.mikephil.charting.utils;

public final class MPPointF {
    public float x;
    public float y;

    private MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static MPPointF getInstance(float x, float y) {
        return new MPPointF(x, y);
    }
}
