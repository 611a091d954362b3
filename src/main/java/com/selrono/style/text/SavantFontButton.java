package com.selrono.style.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatButton;

import com.selrono.savantelements.R;

/**
 * Button that uses Gotham Type Faces within the Savant Core Elements Lib
 */
public class SavantFontButton extends AppCompatButton {

    public SavantFontButton(Context context) {
        super(context);
        init(context, null, null);
    }


    /**
     * Constructor overload to allow optional default to be passed in, otherwise default is light.
     *
     * @param context      - Context from which the view is inflated
     * @param defaultStyle - Default style to be loaded if no other is found (one of the type values of SavantFont.setTypeFaceFromType)
     */
    public SavantFontButton(Context context, Integer defaultStyle) {
        super(context);
        init(context, null, defaultStyle);
    }


    public SavantFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, null);
    }

    public SavantFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, null);
    }


    /**
     * In edit mode no typeface is set, so the layout preview keeps the platform default.
     */
    private void init(Context context, AttributeSet attrs, Integer defaultStyle) {
        if (!isInEditMode()) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.GothamTypeFace);

            if (arr != null) {
                // Precedence: the typeStyle attribute, then defaultStyle, then 3 (light). With
                // null attrs an array is still obtained, so the defaults apply through getInt.
                SavantFont.setTypeFaceFromType(this, arr.getInt(R.styleable.GothamTypeFace_typeStyle, defaultStyle != null ? defaultStyle : 3));
                arr.recycle();
            } else {
                if (defaultStyle != null) {
                    SavantFont.setTypeFaceFromType(this, defaultStyle);
                } else {
                    // 3 is light in SavantFont.setTypeFaceFromType.
                    SavantFont.setTypeFaceFromType(this, 3);
                }
            }
        }
    }


    @Override
    public void setTextAppearance(Context context, int resid) {
        // Saved before super because super.setTextAppearance may replace the typeface. It is
        // restored when the appearance has no typeStyle.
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
