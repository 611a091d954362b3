/*
 * Shrinks the text of a one-line text view until it fits the view's width. The size set through
 * setTextSize becomes the upper bound, and every text change, width change or new size reruns
 * refit. refit measures with a copy of the view's paint and applies the result in pixels.
 */
package com.selrono.uielements.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A single line text view that shrinks its text until it fits the width, never below a minimum
 * size. The size it starts from is the one set in the layout or with setTextSize.
 */
public class AutoFitTextView extends AppCompatTextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;
    private static final float STEP_PX = 1f;

    private final Paint mTestPaint = new Paint();
    /**
     * Largest size in pixels. refit starts from it every time, so text that gets shorter grows
     * back up to it.
     */
    private float mMaxTextSize;
    private boolean mFitting;

    public AutoFitTextView(Context context) {
        this(context, null);
    }

    public AutoFitTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoFitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine();
        // The size from the layout attributes is already applied by the super constructor, so it
        // becomes the starting bound.
        mMaxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!mFitting) {
            mMaxTextSize = getTextSize();
            refit(getWidth());
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the width affects the fit, so height-only changes are skipped.
        if (w != oldw) {
            refit(w);
        }
    }

    private void refit(int viewWidth) {
        int available = viewWidth - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0 and nothing is done; the fit happens once onSizeChanged
        // reports a width.
        if (available <= 0 || mMaxTextSize <= 0) {
            return;
        }
        String text = getText().toString();
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        float size = mMaxTextSize;
        // Copying the view's paint keeps typeface and style, so measurements match drawing without
        // touching the paint the view draws with.
        mTestPaint.set(getPaint());
        mTestPaint.setTextSize(size);
        // Linear search one pixel at a time: for example, from 48px it stops at the first size
        // whose measured width fits, or at the minimum.
        while (size > minSize && mTestPaint.measureText(text) > available) {
            size -= STEP_PX;
            mTestPaint.setTextSize(size);
        }
        mFitting = true;
        // The loop can stop up to one step below the minimum, so the size is clamped back to it.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
        mFitting = false;
    }
}
