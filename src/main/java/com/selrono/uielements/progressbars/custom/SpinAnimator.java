/*
 * Renders the ring for one frame from lap progress 0 to 1; nextState runs at each lap boundary.
 */
package com.selrono.uielements.progressbars.custom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public interface SpinAnimator {
    void draw(Canvas canvas, float progress, RectF circleBounds, Paint barPaint, Paint rimPaint);
    void nextState();
}
