/*
 * Shows the pin entry either as plain text or, when hidden, as a row of filled dots centred in the
 * view. Changes are staged. addToEntry, clearEntry and setPinCodeHidden alter pending state, and
 * updateEntry commits it to the displayed text, the committed hide flag and the dot count, then
 * invalidates. onDraw recomputes dot positions in updateDots only when the count, the canvas size
 * or the dot style differs from the saved values.
 */
package com.selrono.controlapp.view.pinpad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.selrono.style.text.SavantFontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds pin code text and dots view.
 */

class PinPadTextView extends SavantFontTextView {

    /**
     * The committed flag that onDraw reads. The pending value waits in mPrevHidePinCode until
     * updateEntry copies it here.
     */
    private boolean mHidePinCode;
    private String mEntry;
    private List<PointF> mDots;

    // Area saved config
    private int mPrevDotAreaWidth;
    /**
     * updateDots compares these against the current values to decide whether the dot positions
     * must be recomputed.
     */
    private int mPrevDotAreaHeight;
    private int mPrevDotsCount;
    private int mPrevDotColor;
    private float mPrevDotRadius;
    private float mPrevDotGap;
    private boolean mPrevHidePinCode;

    // Updated config
    private int mDotColor;
    private float mDotRadius;
    private float mDotGap;
    private int mDotsCount;

    private Paint mDotPaint;

    private static final int MAX_ENTRY_SIZE = 4;

    public PinPadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Ensures onDraw is called so the dots can be painted.
        setWillNotDraw(false);

        mEntry = "";
        mDotPaint = new Paint();
        // Four PointF objects are preallocated and reused, so onDraw allocates nothing. Indexing
        // stays in range because addToEntry never lets the entry, and hence mDotsCount, exceed
        // MAX_ENTRY_SIZE.
        mDots = new ArrayList<>(MAX_ENTRY_SIZE);
        for (int i = 0; i < MAX_ENTRY_SIZE; ++i) {
            mDots.add(new PointF(0.0f, 0.0f));
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mHidePinCode) {
            // The canvas size serves as the dot area, so a resize triggers a new layout of the
            // dots.
            updateDots(canvas.getWidth(), canvas.getHeight());

            for (int i = 0; i < mDotsCount; ++i) {
                canvas.drawCircle(mDots.get(i).x, mDots.get(i).y, mDotRadius, mDotPaint);
            }
        }
    }

    void setDotColor(int color) {
        mPrevDotColor = mDotColor;
        mDotColor = color;

        setupPaint();
    }

    void setDotRadius(float radius) {
        mPrevDotRadius = mDotRadius;
        mDotRadius = radius;
    }

    void setDotGap(float gap) {
        mPrevDotGap = mDotGap;
        mDotGap = gap;
    }

    void clearEntry() {
        mEntry = "";
    }

    void addToEntry(CharSequence charSequence) {
        if (charSequence == null) {
            return;
        }
        // An addition that would pass four characters is dropped whole. For example, "123" plus
        // "45" is rejected and leaves "123".
        if (mEntry.length() + charSequence.length() <= MAX_ENTRY_SIZE) {
            mEntry += charSequence;
        }
    }

    CharSequence getCurrentEntry() {
        return mEntry;
    }

    void setPinCodeHidden(boolean hidePinCode) {
        // Only records the pending value. Nothing on screen changes until updateEntry runs.
        if (hidePinCode == mPrevHidePinCode) {
            return;
        }
        mPrevHidePinCode = hidePinCode;
    }

    void updateEntry() {
        if (mEntry != null) {
            // Commits the pending hide flag together with the entry.
            mHidePinCode = mPrevHidePinCode;
            if (mHidePinCode && !mEntry.equals("")) {
                // While hidden and non-empty, the text is a single space, so the hint stays away
                // and the dots are drawn instead. An empty entry sets "", which lets the hint
                // show.
                setText(" ");
            } else {
                setText(mEntry);
            }
            // The count tracks the entry length even when the code is visible, but onDraw uses it
            // only while hidden.
            mDotsCount = mEntry.length();

            invalidate();
        }
    }

    // --------------------------------------------------------------------------------------------
    // Private
    // --------------------------------------------------------------------------------------------

    private void setupPaint() {
        mDotPaint.setColor(mDotColor);
        mDotPaint.setAntiAlias(true);
        mDotPaint.setStyle(Paint.Style.FILL);
    }

    private void updateDots(int width, int height) {
        if (mPrevDotsCount != mDotsCount
                || mPrevDotAreaWidth != width
                || mPrevDotAreaHeight != height
                || mDotColor != mPrevDotColor
                || mDotRadius != mPrevDotRadius
                || mDotGap != mPrevDotGap) {

            // Returns without saving the count or size, so the next draw tries the layout again.
            if (mDotsCount == 0) {
                return;
            }

            float dotsWidth = mDotsCount * mDotRadius * 2;
            float gapWidth = mDotGap * (mDotsCount - 1);
            // Centres the row. For a width of 200 with 3 dots of radius 5 and a gap of 7: the dots
            // take 30 and the gaps 14, giving a margin of 78 and centres at 83, 100 and 117.
            float margin = (width - dotsWidth - gapWidth) / 2.0f;
            float currentXPosition = margin + mDotRadius;
            float yPosition = height / 2.0f;

            for (int i = 0; i < mDotsCount; ++i) {
                mDots.get(i).x = currentXPosition;
                mDots.get(i).y = yPosition;

                currentXPosition += mDotRadius * 2 + mDotGap;
            }

            // Saves the laid-out state so later draws with the same count and size can skip the
            // loop.
            mPrevDotsCount = mDotsCount;
            mPrevDotAreaWidth = width;
            mPrevDotAreaHeight = height;
        }
    }
}
