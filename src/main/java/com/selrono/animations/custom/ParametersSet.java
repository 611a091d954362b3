/*
 * Holds the scan animation's settings. fillWith reads them from styled XML attributes,
 * onSizeChanged derives any radius still left at zero from the view size, and the view reads and
 * overrides them through getters and setters. fillWith must run before onSizeChanged, because the
 * derived minimum radius uses the ratio read from the attributes.
 */
package com.selrono.animations.custom;

import android.content.res.TypedArray;

import com.selrono.savantelements.R;

/**
 * Simple class for storing all needed parameters. Also, it incapsulate little logic for processing incoming TypedArray from xml files.
 */

class ParametersSet {
    /**
     * Running state read from XML; the view copies it once, during its own initialization.
     */
    private boolean mRunning;

    /**
     * Selects the ring layout built by the view's setupAnimation: 0 gives two repeating rings, 1
     * gives a single ring played once.
     */
    private int mType = 0;
    private int mMinRadius;
    private int mMaxRadius;
    private int mDuration;
    private int mStrokeWidth;
    private int mStartInterval;
    private int mBackgroundColor;
    private int mRingsColor;
    private float mRadiiRatio;
    private float mThinner;
    private boolean mDebug;

    /**
     * Fill parameters set with incoming TypedArray
     *
     * @param attributes - incoming attributes
     */
    public void fillWith(TypedArray attributes) {
        // If there is no needed attribute, the current value is kept as default
        mRunning = attributes.getBoolean(R.styleable.SavantScanAnimationView_scanAnimationRunning, mRunning);

        mDuration = attributes.getInt(R.styleable.SavantScanAnimationView_scanAnimationDuration, mDuration);
        // The default here is a third of the duration just read on the line above, not the
        // previous interval; for example, a duration of 1500 gives 500.
        mStartInterval = attributes.getInt(R.styleable.SavantScanAnimationView_scanAnimationStartInterval, (int) (mDuration / 3f));
        mMinRadius = attributes.getDimensionPixelSize(R.styleable.SavantScanAnimationView_scanAnimationMinRadius, mMinRadius);
        mMaxRadius = attributes.getDimensionPixelSize(R.styleable.SavantScanAnimationView_scanAnimationMaxRadius, mMaxRadius);
        mBackgroundColor = attributes.getColor(R.styleable.SavantScanAnimationView_scanAnimationBackgroundColor, mBackgroundColor);
        mRingsColor = attributes.getColor(R.styleable.SavantScanAnimationView_scanAnimationRingsColor, mRingsColor);
        mStrokeWidth = attributes.getDimensionPixelSize(R.styleable.SavantScanAnimationView_scanAnimationStrokeWidth, mStrokeWidth);
        mRadiiRatio = attributes.getFloat(R.styleable.SavantScanAnimationView_scanAnimationRadiiRatio, mRadiiRatio);
        mThinner = attributes.getFloat(R.styleable.SavantScanAnimationView_scanAnimationThinnerCoefficient, mThinner);
        mDebug = attributes.getBoolean(R.styleable.SavantScanAnimationView_scanAnimationDebugMode, mDebug);

        // Unlike the other attributes, a missing type falls back to 0 rather than keeping the
        // current value.
        mType = attributes.getInteger(R.styleable.SavantScanAnimationView_scanAnimationType, 0);

    }

    public void onSizeChanged(int width, int height) {
        // A zero maximum radius counts as unset and becomes half the shorter side; for example, a
        // 300x200 view gives 100. Once derived it is no longer zero, so later size changes keep
        // it.
        if (mMaxRadius == 0) {
            mMaxRadius = Math.min(width, height) / 2;
        }
        // This must follow the maximum-radius step because it scales that value: a ratio of 0.3
        // with a maximum of 100 gives 30. A ratio of 0 leaves the minimum at 0.
        if (mMinRadius == 0) {
            mMinRadius = (int) (mMaxRadius * mRadiiRatio);
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    public int getMinRadius() {
        return mMinRadius;
    }

    public void setMinRadius(int minRadius) {
        mMinRadius = minRadius;
    }

    public int getMaxRadius() {
        return mMaxRadius;
    }

    public void setMaxRadius(int maxRadius) {
        mMaxRadius = maxRadius;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getStartInterval() {
        return mStartInterval;
    }

    public void setStartInterval(int startInterval) {
        mStartInterval = startInterval;
    }

    public int getStrokeWidth() {
        return mStrokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public int getRingsColor() {
        return mRingsColor;
    }

    public void setRingsColor(int ringsColor) {
        mRingsColor = ringsColor;
    }

    public float getThinner() {
        return mThinner;
    }

    public void setThinner(float thinner) {
        mThinner = thinner;
    }

    public boolean isDebug() {
        return mDebug;
    }

    /**
     * There is no setter, so the type can only come from XML.
     */
    public int getAnimationType() { return mType; }
}
