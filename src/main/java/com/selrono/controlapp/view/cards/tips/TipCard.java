/*
 * Card that shows one tip as text, optionally preceded by an upper-cased, pluralised number label.
 * initialize builds all the content in code: it colours the card, pads only its sides, and adds
 * one text view that spans the width and is centred vertically. Both setTipMessage overloads write
 * into that text view, so they need mTip to have been created by initialize before they are
 * called.
 */
package com.selrono.controlapp.view.cards.tips;

import static android.util.TypedValue.COMPLEX_UNIT_PX;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.SavantCardView;
import com.selrono.style.text.SavantFontTextView;

public class TipCard extends SavantCardView {

    private TextView mTip;

    public TipCard(Context context) {
        super(context);
    }

    public TipCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TipCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        setCardBackgroundColor(getResources().getColor(R.color.color01shade01));

        int padSide = getResources().getDimensionPixelSize(R.dimen.card_items_padding_sides);
        setContentPadding(padSide, 0, padSide, 0);

        mTip = new SavantFontTextView(context, 6);
        mTip.setTextColor(getResources().getColor(R.color.color03shade01));
        mTip.setTextSize(COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.caption1));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // Adds the row01 dimension as extra spacing and scales normal line height by 0.75, so
        // lines sit tighter than the default with a fixed gap added.
        mTip.setLineSpacing(getResources().getDimension(R.dimen.row01), 0.75f);
        mTip.setLayoutParams(layoutParams);
        addView(mTip);
    }

    public void setTipMessage(String message) {
        // Passing 0 means no number prefix is shown.
        setTipMessage(message, 0);
    }

    /**
     * The prefix is joined to the message with no separator. For example, number 3 picks the
     * quantity-3 form of cardTipNumber, formats it with 3 and upper-cases it before the message. A
     * number of 0 or below leaves the message alone.
     */
    public void setTipMessage(String message, int number) {
        String numberString = "";
        if (number > 0) {
            numberString = getResources().getQuantityString(R.plurals.cardTipNumber, number, number).toUpperCase();
        }
        mTip.setText(numberString + message);
    }
}
