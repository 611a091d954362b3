/*
 * Draws a horizontally centred row of circles, marking active ones in a BitSet and painting them
 * with their own diameter and paint. Each dot occupies a cell as wide as the larger of the two
 * diameters, and cells are separated by mDotPadding, computed the same way in onMeasure and
 * onDraw. Changes to size or spacing request a layout, while changes to colour, style or the
 * active set only redraw.
 */
package com.selrono.uielements.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.DimenRes;

import java.util.BitSet;

/**
 * A centred row of dots, each active or inactive, e.g. the digits entered in a pin code or the
 * current page of a pager. Inactive dots are filled (style 0) or drawn as rings (style 1).
 */
public class DotView extends View {

    public static final int STYLE_FILL = 0;
    public static final int STYLE_STROKE = 1;

    /**
     * Default for both diameters and for the gap between dots.
     */
    private static final float DEFAULT_DIAMETER_DP = 8f;

    private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bit i set means dot i is active; activateDot and setDotCount keep set bits below the dot
     * count.
     */
    private final BitSet mActiveDots = new BitSet();

    private int mDotCount;
    private float mActiveDiameter;
    private float mInactiveDiameter;
    private float mDotPadding;

    public DotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mActiveDiameter = DEFAULT_DIAMETER_DP * density;
        mInactiveDiameter = DEFAULT_DIAMETER_DP * density;
        mDotPadding = DEFAULT_DIAMETER_DP * density;
        mActivePaint.setColor(Color.WHITE);
        mInactivePaint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        // One-dp ring width, which only shows with the stroke style.
        mInactivePaint.setStrokeWidth(density);
        setInactiveStyle(STYLE_FILL);
    }

    public int getDotCount() {
        return mDotCount;
    }

    /**
     * Dots past the new count are deactivated.
     */
    public void setDotCount(int count) {
        mDotCount = Math.max(0, count);
        // BitSet.clear(from, to) needs from ≤ to, and the max keeps the range valid when no bits
        // lie past the count. Example: going from 6 dots to 4 with dot 5 active clears bits 4 and
        // 5.
        mActiveDots.clear(mDotCount, Math.max(mDotCount, mActiveDots.length()));
        requestLayout();
        invalidate();
    }

    /** Number of active dots. */
    public int getActiveDotsSize() {
        return mActiveDots.cardinality();
    }

    public void activateDot(int index) {
        // Out-of-range indexes are ignored, so the active count never exceeds the dot count.
        if (index >= 0 && index < mDotCount) {
            mActiveDots.set(index);
            invalidate();
        }
    }

    public void deactivateDot(int index) {
        if (index >= 0) {
            mActiveDots.clear(index);
            invalidate();
        }
    }

    public void deactivateAllDots() {
        mActiveDots.clear();
        invalidate();
    }

    public void setDotPaddingRes(@DimenRes int res) {
        // getDimension returns pixels, the unit all sizes here are kept in.
        mDotPadding = getResources().getDimension(res);
        requestLayout();
    }

    public void setActiveDiameterRes(@DimenRes int res) {
        mActiveDiameter = getResources().getDimension(res);
        requestLayout();
    }

    public void setInactiveDiameterRes(@DimenRes int res) {
        mInactiveDiameter = getResources().getDimension(res);
        requestLayout();
    }

    public void setInactiveStyle(int style) {
        mInactivePaint.setStyle(style == STYLE_STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
        invalidate();
    }

    public void setActiveColor(int color) {
        mActivePaint.setColor(color);
        invalidate();
    }

    public void setActiveRadiusDP(int radius) {
        // The radius is doubled into a diameter: 5dp at density 2 gives 20px.
        mActiveDiameter = 2 * radius * getResources().getDisplayMetrics().density;
        requestLayout();
    }

    public void setInactiveRadiusDP(int radius) {
        mInactiveDiameter = 2 * radius * getResources().getDisplayMetrics().density;
        requestLayout();
    }

    public void setInactiveColor(int color) {
        mInactivePaint.setColor(color);
        invalidate();
    }

    /**
     * Every cell is as wide as the bigger dot, so spacing stays the same whichever dots are
     * active.
     */
    private float cellSize() {
        return Math.max(mActiveDiameter, mInactiveDiameter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float cell = cellSize();
        // Example: 4 dots, cell 16 and padding 16 give 4 × 16 + 3 × 16 = 112 plus padding; with no
        // dots only the padding is left.
        int width = (int) Math.ceil(mDotCount * cell + Math.max(0, mDotCount - 1) * mDotPadding) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(cell) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDotCount == 0) {
            return;
        }
        float cell = cellSize();
        float rowWidth = mDotCount * cell + (mDotCount - 1) * mDotPadding;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centre of the first dot: half the spare width on the left plus half a cell. A view
        // narrower than the row lets the dots overflow equally on both sides.
        float startX = getPaddingLeft() + (contentWidth - rowWidth) / 2f + cell / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        for (int i = 0; i < mDotCount; i++) {
            float cx = startX + i * (cell + mDotPadding);
            if (mActiveDots.get(i)) {
                canvas.drawCircle(cx, centerY, mActiveDiameter / 2f, mActivePaint);
            } else {
                float radius = mInactiveDiameter / 2f;
                if (mInactivePaint.getStyle() == Paint.Style.STROKE) {
                    // A stroke is centred on the circle's edge, so insetting by half its width
                    // keeps the ring inside the diameter.
                    radius -= mInactivePaint.getStrokeWidth() / 2f;
                }
                canvas.drawCircle(cx, centerY, radius, mInactivePaint);
            }
        }
    }
}
