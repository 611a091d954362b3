/*
 * Holds the circle's styling and animation settings read from XML attributes. fillWith copies each
 * value out of a TypedArray and uses the matching getter of a defaults set whenever the attribute
 * is absent. The view then reads the fields only through the getters. Dimensions come back as
 * pixels: floats for stroke widths and rounded ints for paddings.
 */
package com.selrono.uielements.progressbars.custom;

import android.content.res.TypedArray;

import com.selrono.savantelements.R;

class ParametersSet {

    private boolean mDebug;

    private float mBarWidth;
    private float mRimWidth;
    private float mContourWidth;

    private int mCirclePadding;
    private int mContentPadding;
    private int mContentPaddingLeft;
    private int mContentPaddingTop;
    private int mContentPaddingRight;
    private int mContentPaddingBottom;

    private int mBarColor;
    private int mRimColor;
    private int mContourColor;
    private int mBackgroundColor;
    private int mContentAreaColor;

    /**
     * Milliseconds per lap while spinning, since the view divides elapsed milliseconds by it.
     */
    private float mSpinDuration;

    private boolean mDeterminate;
    /**
     * Number of laps. In indeterminate mode, zero or less means the spin never stops on its own.
     */
    private int mAnimationCycles;
    private boolean mFlashOnFinish;
    private int mFlashColor;
    /**
     * Milliseconds for one whole flash. The view runs each flash as two half-length laps, one
     * fading out and one fading in.
     */
    private float mFlashDuration;
    private int mFlashesCount;


    /**
     * Reads every setting in one pass. When an instance passes itself as defaults, each fallback
     * is that field's current value, which is zero or false on a freshly built set.
     */
    public void fillWith(TypedArray a, ParametersSet defaults) {

        mBarWidth = a.getDimension(R.styleable.SavantProgressCircle_barWidth, defaults.getBarWidth());
        mRimWidth = a.getDimension(R.styleable.SavantProgressCircle_rimWidth, defaults.getRimWidth());
        mBarColor = a.getColor(R.styleable.SavantProgressCircle_barColor, defaults.getBarColor());
        mRimColor = a.getColor(R.styleable.SavantProgressCircle_rimColor, defaults.getRimColor());
        mContourColor = a.getColor(R.styleable.SavantProgressCircle_contourColor, defaults.getContourColor());
        mContourWidth = a.getDimension(R.styleable.SavantProgressCircle_contourWidth, defaults.getContourWidth());
        mBackgroundColor = a.getColor(R.styleable.SavantProgressCircle_backgroundCircleColor, defaults.getBackgroundColor());
        mContentAreaColor = a.getColor(R.styleable.SavantProgressCircle_contentAreaColor, defaults.getContentAreaColor());
        mCirclePadding = a.getDimensionPixelSize(R.styleable.SavantProgressCircle_circlePadding, defaults.getCirclePadding());
        mContentPadding = a.getDimensionPixelSize(R.styleable.SavantProgressCircle_contentBarPadding,defaults.getContentPadding());
        // The per-side paddings fall back to the general content padding just read, not to the
        // defaults, so setting contentBarPadding alone pads all four sides equally.
        mContentPaddingLeft = a.getDimensionPixelSize(R.styleable.SavantProgressCircle_contentBarPaddingLeft, mContentPadding);
        mContentPaddingTop = a.getDimensionPixelSize(R.styleable.SavantProgressCircle_contentBarPaddingTop, mContentPadding);
        mContentPaddingRight = a.getDimensionPixelSize(R.styleable.SavantProgressCircle_contentBarPaddingRight, mContentPadding);
        mContentPaddingBottom = a.getDimensionPixelSize(R.styleable.SavantProgressCircle_contentBarPaddingBottom, mContentPadding);

        mDeterminate = a.getBoolean(R.styleable.SavantProgressCircle_determinate, defaults.isDeterminate());

        mAnimationCycles = a.getInt(R.styleable.SavantProgressCircle_animationCycles, defaults.getAnimationCycles());

        // Determinate progress is measured as laps run divided by this count, so it is kept at one
        // or more in that mode.
        if(mDeterminate && mAnimationCycles < 1) {
            mAnimationCycles = 1;
        }

        mFlashOnFinish = a.getBoolean(R.styleable.SavantProgressCircle_flashOnFinish, defaults.isFlashOnFinish());
        mFlashesCount = a.getInt(R.styleable.SavantProgressCircle_flashesCount, defaults.getFlashesCount());
        mFlashColor = a.getColor(R.styleable.SavantProgressCircle_flashColor, defaults.getFlashColor());
        // Read as a plain float in milliseconds rather than as a resource dimension.
        mFlashDuration = a.getFloat(R.styleable.SavantProgressCircle_flashDuration, defaults.getFlashDuration());

        mDebug = a.getBoolean(R.styleable.SavantProgressCircle_debugMode, defaults.isDebug());

        // A zero or negative duration is ignored and the field keeps whatever it already held,
        // because the view divides elapsed time by it.
        float spinDuration = a.getFloat(R.styleable.SavantProgressCircle_spinDuration, defaults.getSpinDuration());
        if(spinDuration > 0) {
            mSpinDuration = spinDuration;
        }

    }

    // Getters

    public boolean isDebug() {
        return mDebug;
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    public float getRimWidth() {
        return mRimWidth;
    }

    public float getContourWidth() {
        return mContourWidth;
    }

    public int getCirclePadding() {
        return mCirclePadding;
    }

    public int getContentPadding() {
        return mContentPadding;
    }

    public int getContentPaddingLeft() {
        return mContentPaddingLeft;
    }

    public int getContentPaddingTop() {
        return mContentPaddingTop;
    }

    public int getContentPaddingRight() {
        return mContentPaddingRight;
    }

    public int getContentPaddingBottom() { return mContentPaddingBottom; }

    public int getBarColor() {
        return mBarColor;
    }

    public int getRimColor() {
        return mRimColor;
    }

    public int getContourColor() {
        return mContourColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getContentAreaColor() {
        return mContentAreaColor;
    }

    public float getSpinDuration() {
        return mSpinDuration;
    }

    public boolean isDeterminate() {
        return mDeterminate;
    }

    public int getAnimationCycles() {
        return mAnimationCycles;
    }

    public boolean isFlashOnFinish() {
        return mFlashOnFinish;
    }

    public int getFlashesCount() {
        return mFlashesCount;
    }

    public int getFlashColor() {
        return mFlashColor;
    }

    public float getFlashDuration() {
        return mFlashDuration;
    }
}
