/*
 * Rounded button made of a FrameLayout that inflates a layout holding a text view and a right-hand
 * icon, taking its initial text and text color from FrameLayoutButton attributes. The setters and
 * the icon and link methods all need the views found in init, which only happens outside edit
 * mode.
 */
package com.selrono.controlapp.view.selection;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFontTextView;

public class FrameButtonRounded extends FrameLayout {
    private SavantFontTextView buttonTextView;
    private ImageView mRightDrawable;

    public FrameButtonRounded(Context context) {
        super(context);

        init(context, null, 0);
    }

    public FrameButtonRounded(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init(context, attributeSet, 0);
    }

    public FrameButtonRounded(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);

        init(context, attributeSet, defaultStyle);
    }


    public void setText(String buttonText) {
        buttonTextView.setText(buttonText);
    }

    /**
     * Takes a string resource id and resolves it before setting the text.
     */
    public void setText(int buttonText) {
        buttonTextView.setText(getResources().getString(buttonText));
    }

    /**
     * Takes a color resource id, not a color value; it is resolved through the resources.
     */
    public void setTextColor(int buttonTextColor) {
        buttonTextView.setTextColor(getResources().getColor(buttonTextColor));
    }

    private void init(Context context, AttributeSet attributeSet, int defaultStyle) {
        // In the layout editor preview nothing is inflated and both view fields stay null.
        if (!isInEditMode()) {

            inflate(context, R.layout.frame_layout_button_rounded, this);
            // Makes the frame itself take clicks, not only its children.
            setClickable(true);

            TypedArray arrayAttribute = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.FrameLayoutButton, defaultStyle, 0);
            // indices within R.styleable.FrameLayoutButton: 1 = text, 0 = text color
            String buttonText = arrayAttribute.getString(1);
            // Null when the attribute is unset, in which case the text view keeps the layout's own
            // color.
            ColorStateList textColor = arrayAttribute.getColorStateList(0);
            arrayAttribute.recycle();

            buttonTextView = findViewById(R.id.buttonDisplayText);
            buttonTextView.setText(buttonText);
            if (textColor != null) {
                buttonTextView.setTextColor(textColor);
            }

            mRightDrawable = findViewById(com.selrono.controlapp.pro.R.id.iconImageView);
            // MULTIPLY tints the icon by multiplying its pixels with color02shade03.
            mRightDrawable.setColorFilter(getResources().getColor(R.color.color02shade03), PorterDuff.Mode.MULTIPLY);
        }
    }

    public void rightDrawableEnabled(boolean isEnabled)
    {
        // GONE also removes the icon's space from the layout, not just its drawing.
        mRightDrawable.setVisibility(isEnabled ? VISIBLE : GONE);
    }

    public void linkify()
    {
        buttonTextView.setTextColor(getResources().getColor(R.color.text_selector_link_dark));
        // OR-ing adds the underline flag while keeping the paint flags already set.
        buttonTextView.setPaintFlags(buttonTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

}
