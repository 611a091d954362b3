// Stand-in for MPAndroidChart (charting.utils.Transformer), written from the app's calls: maps
// chart values to pixels in the content area for the currently visible value window.
package com.github.mikephil.charting.utils;

public final class Transformer {
    private final ViewPortHandler viewPortHandler;
    private float xMin;
    private float xRange = 1f;
    private float yMin;
    private float yRange = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    public void setValueWindow(float xMin, float xMax, float yMin, float yMax) {
        this.xMin = xMin;
        this.xRange = xMax - xMin == 0f ? 1f : xMax - xMin;
        this.yMin = yMin;
        this.yRange = yMax - yMin == 0f ? 1f : yMax - yMin;
    }

    public float pixelX(float x) {
        return viewPortHandler.content.left + (x - xMin) / xRange * viewPortHandler.content.width();
    }

    public float pixelY(float y) {
        return viewPortHandler.content.bottom - (y - yMin) / yRange * viewPortHandler.content.height();
    }

    public float valueX(float pixelX) {
        return xMin + (pixelX - viewPortHandler.content.left) / viewPortHandler.content.width() * xRange;
    }
}
