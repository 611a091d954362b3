// Stand-in for MPAndroidChart (charting.utils.ViewPortHandler), written from the app's calls: the
// chart's content area and its horizontal zoom.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public final class ViewPortHandler {
    final RectF content = new RectF();
    private float scaleX = 1f;
    private float minScaleX = 1f;

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = Math.max(minScaleX, scaleX);
    }

    public float getMinScaleX() {
        return minScaleX;
    }

    /** Zooming out stops at this scale; a current scale below it is raised to it. */
    public void setMinimumScaleX(float minScaleX) {
        this.minScaleX = Math.max(1f, minScaleX);
        if (scaleX < this.minScaleX) scaleX = this.minScaleX;
    }

    public void resetZoom() {
        minScaleX = 1f;
        scaleX = 1f;
    }

    public RectF getContentRect() {
        return content;
    }

    public void setContent(float left, float top, float right, float bottom) {
        content.set(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));
    }
}
