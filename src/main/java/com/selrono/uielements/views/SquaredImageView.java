/*
 * Image view whose measured width and height are set equal, to one side that SquaredViewHelper
 * picks from the normal measurement and a constraint value.
 */
package com.selrono.uielements.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.selrono.savantelements.R;

public class SquaredImageView extends AppCompatImageView {

    /**
     * Passed unchanged to SquaredViewHelper; read from the SquaredLayout constraint attribute,
     * with 2 as the default.
     */
    private int constraint = 2;

    public SquaredImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquaredImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquaredLayout);
        constraint = a.getInt(R.styleable.SquaredLayout_constraint, constraint);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures normally first so the helper receives the natural height and width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int dimension = SquaredViewHelper.getDimension(
                getMeasuredHeight(), getMeasuredWidth(), constraint);
        setMeasuredDimension(dimension, dimension);
    }
}
