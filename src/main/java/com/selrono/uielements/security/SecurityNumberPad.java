/*
 * Adapts the inherited number pad: the tenth and twelfth buttons carry the text tags "*" and "#",
 * and the pad type from a layout attribute, 0 by default, picks which buttons show.
 */
package com.selrono.uielements.security;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.selrono.savantelements.R;
import com.selrono.uielements.common.SavantNumberPad;

public class SecurityNumberPad extends SavantNumberPad {

    public SecurityNumberPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor setup stops here, leaving the inherited pad as is.
        if (isInEditMode()) {
            return;
        }

        mButtonTen.setTag(R.integer.text_tag, "*");
        mButtonTwelve.setTag(R.integer.text_tag, "#");
        mButtonTwelve.setText("#");

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SecurityNumberPad, 0, 0);
        int numberPadType = a.getInt(R.styleable.SecurityNumberPad_security_number_pad_type, 0);
        a.recycle();

        setNumberPadType(numberPadType);
    }

    public void setNumberPadType(int pad_type) {
        // Type 0 hides clear and shows the * and # buttons; type 1 shows clear and hides * and #
        // but keeps their space; other values change nothing.
        if (pad_type == 0) {
            //Default number pad
            mButtonClear.setVisibility(GONE);
            mButtonTwelve.setVisibility(VISIBLE);
            mButtonTen.setVisibility(VISIBLE);
        } else if (pad_type == 1) {
            mButtonClear.setVisibility(VISIBLE);
            mButtonTen.setVisibility(INVISIBLE);
            mButtonTwelve.setVisibility(INVISIBLE);
        }
    }
}
