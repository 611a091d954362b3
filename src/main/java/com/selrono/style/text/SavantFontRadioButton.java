package com.selrono.style.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.selrono.savantelements.R;

/**
 * RadioButton that uses Gotham Type Faces within the Savant Core Elements Lib
 */
public class SavantFontRadioButton extends AppCompatRadioButton {

    /**
     * The only constructor passes no defaultStyle, so the fallback is always 3 (light).
     */
    public SavantFontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, null);
    }

    private void init(Context context, AttributeSet attrs, Integer defaultStyle) {
        if (!isInEditMode()) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.GothamTypeFace);

            if (arr != null) {
                // Unlike the other font views, a passed defaultStyle is not used here; a missing
                // typeStyle always gives 3.
                SavantFont.setTypeFaceFromType(this, arr.getInt(R.styleable.GothamTypeFace_typeStyle, 3));
                arr.recycle();
            } else {
                if (defaultStyle != null) {
                    SavantFont.setTypeFaceFromType(this, defaultStyle);
                } else {
                    SavantFont.setTypeFaceFromType(this, 3);
                }
            }
        }
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        // Saved before super so it can be restored when the appearance has no typeStyle.
        Typeface tf = getTypeface();

        super.setTextAppearance(context, resid);

        TypedArray arr = context.obtainStyledAttributes(resid, R.styleable.GothamTypeFace);
        if (arr.hasValue(R.styleable.GothamTypeFace_typeStyle)) {
            SavantFont.setTypeFaceFromType(this, arr.getInt(R.styleable.GothamTypeFace_typeStyle, 3));
        } else {
            setTypeface(tf);
        }

        // Recycle only after the last read from the array.
        arr.recycle();
    }


    public void setDropShadow(boolean dropShadow) {
        // Default shadow: radius 1, no horizontal offset, 1 downward, color05shade03.
        setDropShadow(dropShadow, 1.0f, 0.0f, 1.0f, getResources().getColor(R.color.color05shade03));
    }

    /**
     * Creates a drop shadow, if dropShadow is on, or removes it if set to false
     *
     * @param dropShadow - Pass through for final test
     * @param radius     - blur radius, recommended: 1.0f
     * @param dx         - drop x axis offset, recommended: 0.0f
     * @param dy         - drop y axis offset, recommended: 1.0f
     * @param color      - color of the shadow, recommended: R.color.color05shade03
     */
    public void setDropShadow(boolean dropShadow, float radius, float dx, float dy, @ColorInt int color) {
        if (dropShadow) {
            setShadowLayer(radius, dx, dy, color);
        } else  {
            // A radius of 0 removes the shadow layer.
            setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        }
    }
}
