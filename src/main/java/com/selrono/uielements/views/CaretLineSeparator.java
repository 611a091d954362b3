/*
 * Draws a thin, half-transparent white line along the bottom, with a triangular caret rising from
 * it at an adjustable fraction of the width. onMeasure asks for just enough height for the caret
 * plus the line. onDraw rebuilds one path on every draw from the current size and fraction.
 */
package com.selrono.uielements.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal line with a caret rising out of it, pointing at the control above the given
 * fraction of the width (0.5 is the middle).
 */
public class CaretLineSeparator extends View {

    private static final float LINE_THICKNESS_DP = 1f;
    private static final float CARET_HEIGHT_DP = 8f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mPeakPercentage = 0.5f;

    public CaretLineSeparator(Context context) {
        this(context, null);
    }

    public CaretLineSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(LINE_THICKNESS_DP * density);
        mPaint.setColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
    }

    /**
     * @param peakPercentage where the caret sits, from 0 (left edge) to 1 (right edge)
     */
    public void setPeakPercentage(float peakPercentage) {
        // Values outside 0 to 1 are pinned to the nearest edge.
        mPeakPercentage = Math.max(0f, Math.min(1f, peakPercentage));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: at density 2 this is ceil(9 × 2) = 18px plus padding; resolveSize still lets
        // the parent's spec give more or less.
        int minHeight = (int) Math.ceil((CARET_HEIGHT_DP + LINE_THICKNESS_DP) * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(minHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        // Raised by half the stroke width so the line is not clipped at the bottom edge.
        float bottom = getHeight() - getPaddingBottom() - mPaint.getStrokeWidth() / 2f;
        // The caret shrinks when there is less than 8dp above the line.
        float caretHeight = Math.min(CARET_HEIGHT_DP * getResources().getDisplayMetrics().density, bottom - getPaddingTop());
        // Example: 400px wide, no padding, fraction 0.25 gives peakX 100; with a caret height of
        // 16 the caret spans 84 to 116, its half-width equal to its height, so the sides are at
        // 45°.
        float peakX = left + (right - left) * mPeakPercentage;

        // The same Path object is cleared and reused on each draw.
        mPath.reset();
        mPath.moveTo(left, bottom);
        mPath.lineTo(peakX - caretHeight, bottom);
        mPath.lineTo(peakX, bottom - caretHeight);
        mPath.lineTo(peakX + caretHeight, bottom);
        mPath.lineTo(right, bottom);
        canvas.drawPath(mPath, mPaint);
    }
}
