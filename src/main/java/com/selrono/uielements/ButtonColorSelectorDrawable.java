package com.selrono.uielements;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Modify a Drawable such that when it is pressed, the color is changed to a given color
 * Takes into account if the drawable is an alternative version also
 *
 */
public class ButtonColorSelectorDrawable extends LayerDrawable {

    private int mInitialColor = 0;
    private boolean mAlternative = false;
    private int mSelectedColor;

    /***
     * Modify a Drawable such that when it is pressed, the color is changed to a given color
     * Takes into account if the drawable is an alternative version also
     */
    public ButtonColorSelectorDrawable(Drawable icon, int selectedColor) {
        super(new Drawable[]{icon});
        // Mutating keeps the color filter from leaking into other drawables that share the icon's
        // state.
        icon.mutate();
        mSelectedColor = selectedColor;
        mutate();
    }

    /**
     * Returning true makes the framework deliver state changes to onStateChange.
     */
    public boolean isStateful() {
        return true;
    }

    /**
     * Set basic behavior for a custom StateDrawable
     */
    protected boolean onStateChange(int[] states) {
        boolean checked = false;
        boolean enabled = false;
        // Pressed, selected and activated are all treated the same as checked.
        for (int state : states) {
            if (state == android.R.attr.state_checked) {
                checked = true;
            } else if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_pressed) {
                checked = true;
            } else if (state == android.R.attr.state_selected) {
                checked = true;
            } else if (state == android.R.attr.state_activated) {
                checked = true;
            }
        }
        if (mAlternative) {
            // The alternative style inverts the normal rule: the selected color shows while idle
            // and enabled, and the initial color or no tint shows otherwise.
            if (!checked && enabled) {
                setColorFilter(mSelectedColor, PorterDuff.Mode.SRC_ATOP);
            } else if (mInitialColor != 0){
                setColorFilter(mInitialColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                clearColorFilter();
            }
        } else {
            // Normal style shows the selected color whenever the drawable is checked-like or
            // disabled. A disabled drawable therefore also gets the selected color.
            if (!checked && enabled) {
                // A zero initial color means "no tint", so the filter is cleared rather than
                // tinting with transparent black.
                if (mInitialColor != 0) {
                    setColorFilter(mInitialColor, PorterDuff.Mode.SRC_ATOP);
                } else {
                    clearColorFilter();
                }
            } else {
                setColorFilter(mSelectedColor, PorterDuff.Mode.SRC_ATOP);
            }
        }

        return super.onStateChange(states);
    }
}
