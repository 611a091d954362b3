/*
 * Base RelativeLayout for older UI elements: its constructor reads button and primary-text styling
 * from XML attributes or the theme, with fallbacks when absent, and keeps them in protected
 * fields. Each public setter stores a new value and then calls the abstract onStyleUpdated with a
 * STYLE_ID constant, so a subclass reapplies just that aspect to its own views. Subclasses can
 * read the fields in their constructors because this constructor has already filled them.
 */
package com.selrono.uielements.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.selrono.savantelements.R;

public abstract class UIElementOld extends RelativeLayout {
    /**
     * Distinct codes passed to onStyleUpdated to say which field changed; a subclass may act on
     * any subset.
     */
    protected static final int STYLE_ID_BUTTON_SELECTOR = 1;
    protected static final int STYLE_ID_BUTTON_TEXT_COLOR_STATE_LIST = 2;
    protected static final int STYLE_ID_BUTTON_TYPEFACE = 3;
    protected static final int STYLE_ID_PRIMARY_TEXT_COLOR = 4;
    protected static final int STYLE_ID_PRIMARY_TYPEFACE = 5;

    protected int mButtonSelector;
    protected ColorStateList mButtonTextColorStateList;
    protected Typeface mButtonTypeface;
    protected int mPrimaryTextColor;
    protected Typeface mPrimaryTypeface;

    public UIElementOld(Context context, AttributeSet attrs) {
        super(context, attrs);

        //get defaults from theme, if necessary
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.UIElementOld, 0, 0);

        // Falls back to the library's default drawable selector when no button_selector attribute
        // is given.
        mButtonSelector = a.getResourceId(R.styleable.UIElementOld_button_selector, R.drawable.default_button_selector);
        mButtonTypeface = Fonts.getById(a.getInt(R.styleable.UIElementOld_button_typeface, 0));

        //This is the default ColorStateList
        int colorStateListId = a.getResourceId(R.styleable.UIElementOld_button_text_selector, R.color.generic_uielement_text_selector);
        Resources res = getResources();
        // The ColorStateList is resolved once here; later changes go through the setters.
        mButtonTextColorStateList = res.getColorStateList(colorStateListId);

        mPrimaryTextColor = a.getInt(R.styleable.UIElementOld_primary_text_color, Color.WHITE);
        Fonts.getById(a.getInt(R.styleable.UIElementOld_primary_typeface, 0));
        a.recycle();
    }

    public void setButtonSelector(int buttonSelector) {
        mButtonSelector = buttonSelector;
        onStyleUpdated(STYLE_ID_BUTTON_SELECTOR);
    }

    public void setButtonTextColorStateList(int buttonTextColorStateListId) {
        Resources res = getResources();
        // If the resource ID does not exist, the exception is only logged, the old list is kept
        // and onStyleUpdated is not called.
        try {
            mButtonTextColorStateList = res.getColorStateList(buttonTextColorStateListId);
            onStyleUpdated(STYLE_ID_BUTTON_TEXT_COLOR_STATE_LIST);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    public void setButtonTextColor(int color) {
        // A single empty state set matches every view state, so the one color shows whether a
        // button is pressed, disabled or idle.
        mButtonTextColorStateList = new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[]{
                        color
                }
        );
        onStyleUpdated(STYLE_ID_BUTTON_TEXT_COLOR_STATE_LIST);
    }

    public void setButtonTypeface(Typeface typeface) {
        mButtonTypeface = typeface;
        onStyleUpdated(STYLE_ID_BUTTON_TYPEFACE);
    }

    public void setPrimaryTypeface(Typeface typeface) {
        mPrimaryTypeface = typeface;
        onStyleUpdated(STYLE_ID_PRIMARY_TYPEFACE);
    }

    public void setPrimaryTextColor(int color) {
        mPrimaryTextColor = color;
        onStyleUpdated(STYLE_ID_PRIMARY_TEXT_COLOR);
    }

    protected abstract void onStyleUpdated(int styleId);
}
