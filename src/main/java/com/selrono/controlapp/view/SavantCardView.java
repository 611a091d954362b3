package com.selrono.controlapp.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * Base of the app's cards. Every constructor ends in {@link #initialize}, where subclasses inflate
 * and bind their content.
 */
public class SavantCardView extends CardView {

    public SavantCardView(Context context) {
        this(context, null);
    }

    public SavantCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SavantCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);
    }

    /**
     * Called once from the constructor; the base card has nothing to set up.
     */
    protected void initialize(Context context, AttributeSet attrs, int defStyleAttr) {
    }
}
