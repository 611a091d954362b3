/*
 * A font button that strokes a rectangular border over its normal content. The setters only store
 * the border width and colour. The rectangle and paint are rebuilt only in onSizeChanged, so
 * values set after the view is sized show up only on its next size change. draw paints the border
 * after the button itself, so it lies on top.
 */
package com.selrono.controlapp.view.pinpad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.selrono.style.text.SavantFontButton;

/**
 * Holds button with clickable area view and text.
 */

class PinPadButton extends SavantFontButton {

    // Borders
    private RectF mBordersRect;
    /**
     * Created once in each constructor and reconfigured in setupPaint instead of being
     * reallocated.
     */
    private Paint mBordersPaint;
    private int mBordersWidth;
    private int mBordersColor;

    private boolean mBordersEnabled;

    public PinPadButton(Context context) {
        super(context);

        mBordersPaint = new Paint();
    }

    public PinPadButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mBordersPaint = new Paint();
    }

    public PinPadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mBordersPaint = new Paint();
    }

    /**
     * Sets the color of the border.
     *
     * @param color Color of the border.
     */
    void setBordersColor(int color) {
        mBordersColor = color;
    }

    /**
     * Sets the width of the border.
     *
     * @param width Width of the border, in pixels.
     */
    void setBordersWidth(int width) {
        mBordersWidth = width;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // A stroke is centred on its path, so the rectangle is inset by half the width. A 4px
        // border on a 100x50 view gives (2,2,98,48), which keeps the whole stroke inside the view.
        mBordersRect = new RectF(mBordersWidth / 2.0f, mBordersWidth / 2.0f, width - mBordersWidth / 2.0f, height - mBordersWidth / 2.0f);

        setupPaint();
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing super first puts the border above the background and text.
        super.draw(canvas);

        if (mBordersEnabled) {
            canvas.drawRect(mBordersRect, mBordersPaint);
        }
    }

    // --------------------------------------------------------------------------------------------
    // Private
    // --------------------------------------------------------------------------------------------

    private void setupPaint() {
        mBordersPaint.setColor(mBordersColor);
        mBordersPaint.setAntiAlias(true);
        mBordersPaint.setStyle(Paint.Style.STROKE);
        mBordersPaint.setStrokeWidth(mBordersWidth);

        // The border is skipped when it is fully transparent or has zero width. Until the first
        // onSizeChanged this flag is false, so draw never touches the still-null rectangle.
        mBordersEnabled = Color.alpha(mBordersColor) != 0 && mBordersWidth != 0;
    }
}
