/*
 * Holds the pin pad's styling values read from a TypedArray. fillWith reads each attribute by
 * index and passes the field's current value as the fallback, so an attribute missing from the
 * array leaves the earlier value in place. ButtonModel.fillDefaults copies the four button values
 * from here into static defaults, and each ButtonModel built afterwards starts from them.
 * fillDefaults therefore has to run after fillWith, or new buttons get zeros.
 */
package com.selrono.controlapp.view.pinpad;

import android.content.res.TypedArray;

/**
 * Holds all parameters parsed from the pin pad's styled attributes.
 */
class ParametersSet {

    // General params
    private int mElementsMargin;

    // Button params
    private int mButtonTextAppearance;
    private int mButtonBackgroundColor;
    private int mButtonBorderWidth;
    private int mButtonBorderColor;
    private int mSpecialButtonImageSize;

    // PinCode area params
    private int mCodeTextAppearance;
    private int mCodeBackgroundColor;
    private int mCodeShakeAnimationBackgroundColor;
    private int mCodeHeight;
    private int mCodeHint;
    private int mCodeDotColor;
    private float mCodeDotRadius;
    private float mCodeDotGap;
    private boolean mHidePinCode;

    /**
     * Every field starts at its Java default (0, 0f or false), and these are the fallbacks used by
     * the first fillWith call.
     */
    ParametersSet() {
    }

    /**
     * Each TypedArray getter returns its second argument when the attribute is absent.
     * getDimensionPixelOffset truncates to whole pixels (10.7px becomes 10), while getDimension
     * keeps the float.
     */
    void fillWith(TypedArray typedArray) {
        mElementsMargin = typedArray.getDimensionPixelOffset(13, mElementsMargin);

        mButtonTextAppearance = typedArray.getResourceId(12, mButtonTextAppearance);
        mButtonBackgroundColor = typedArray.getColor(9, mButtonBackgroundColor);
        mButtonBorderWidth = typedArray.getDimensionPixelOffset(11, mButtonBorderWidth);
        mButtonBorderColor = typedArray.getColor(10, mButtonBorderColor);
        mSpecialButtonImageSize = typedArray.getDimensionPixelOffset(14, mSpecialButtonImageSize);

        mCodeTextAppearance = typedArray.getResourceId(8, mCodeTextAppearance);
        mCodeBackgroundColor = typedArray.getColor(1, mCodeBackgroundColor);
        mCodeHeight = typedArray.getDimensionPixelOffset(5, mCodeHeight);
        mCodeDotColor = typedArray.getColor(2, mCodeDotColor);
        mCodeDotRadius = typedArray.getDimension(4, mCodeDotRadius);
        // The radius has to be read first because the gap's fallback is derived from it. For
        // example, a 10px radius with no gap attribute gives a 14px gap. The fallback uses the new
        // radius rather than the previous gap.
        mCodeDotGap = typedArray.getDimension(3, mCodeDotRadius * 1.4f);
        mCodeShakeAnimationBackgroundColor = typedArray.getColor(7, mCodeShakeAnimationBackgroundColor);
        mHidePinCode = typedArray.getBoolean(0, mHidePinCode);
        // Stored as a string resource id, which is 0 when the attribute is absent on the first
        // fill.
        mCodeHint = typedArray.getResourceId(6, mCodeHint);
    }

    public int getElementsMargin() {
        return mElementsMargin;
    }

    public int getButtonTextAppearance() {
        return mButtonTextAppearance;
    }

    public int getButtonBackgroundColor() {
        return mButtonBackgroundColor;
    }

    public int getButtonBorderWidth() {
        return mButtonBorderWidth;
    }

    public int getButtonBorderColor() {
        return mButtonBorderColor;
    }

    public int getSpecialButtonImageSize() {
        return mSpecialButtonImageSize;
    }

    public int getCodeTextAppearance() {
        return mCodeTextAppearance;
    }

    public int getCodeBackgroundColor() {
        return mCodeBackgroundColor;
    }

    public int getCodeShakeAnimationBackgroundColor() {
        return mCodeShakeAnimationBackgroundColor;
    }

    /**
     * Returns the resource id, not the hint text.
     */
    public int getCodeHintId() {
        return mCodeHint;
    }

    public int getCodeHeight() {
        return mCodeHeight;
    }

    public int getCodeDotColor() {
        return mCodeDotColor;
    }

    public float getCodeDotRadius() {
        return mCodeDotRadius;
    }

    public float getCodeDotGap() {
        return mCodeDotGap;
    }

    public boolean isHidePinCode() {
        return mHidePinCode;
    }
}
