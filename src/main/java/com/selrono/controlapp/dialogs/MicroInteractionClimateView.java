/*
 * Shows a zone's set point as a label and a formatted number, coloured for heat, cool, single, off
 * or empty display. The number is kept in mValue, so the fragment can step it by one through
 * increaseValue and decreaseValue without re-reading it.
 */
package com.selrono.controlapp.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFontTextView;

public class MicroInteractionClimateView extends RelativeLayout {
    private SavantFontTextView mLabel;

    private SavantFontTextView mValueText;

    private int mValue;

    public MicroInteractionClimateView(Context context) {
        this(context, null, 0);
    }

    public MicroInteractionClimateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MicroInteractionClimateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor the children are never inflated, so mLabel and mValueText stay
        // null.
        if (isInEditMode()) { return; }

        inflate(context, R.layout.view_micro_interaction_climate_center, this);
        mLabel = findViewById(com.selrono.controlapp.pro.R.id.label);
        mValueText = findViewById(R.id.value);
    }

    /**
     * Every value change ends in updateValueText, which formats mValue through the climate label
     * string.
     */
    public void setValueText(int value) {
        mValue = value;
        updateValueText();
    }

    public void increaseValue() {
        mValue++;
        updateValueText();
    }

    public void decreaseValue() {
        mValue--;
        updateValueText();
    }

    public void updateValueText() {
        mValueText.setText(getResources().getString(R.string.climate_micro_interaction_label, mValue));
    }

    public int getValue() {
        return mValue;
    }

    public void setCoolMode() {
        mLabel.setVisibility(VISIBLE);
        mLabel.setText(R.string.coolAt);
        mValueText.setTextColor(ContextCompat.getColor(getContext(), R.color.coolOverlay));
    }

    public void setHeatMode() {
        mLabel.setVisibility(VISIBLE);
        mLabel.setText(R.string.heatAt);
        mValueText.setTextColor(ContextCompat.getColor(getContext(), R.color.hotOverlay));
    }

    public void setSingleMode() {
        mLabel.setVisibility(VISIBLE);
        mLabel.setText(R.string.set_point);
        mValueText.setTextColor(ContextCompat.getColor(getContext(), R.color.color02shade01));
    }

    /**
     * Only a positive current temperature is shown; zero or below, including Integer.MIN_VALUE,
     * gives the empty display.
     */
    public void setOffMode(int currentTemp) {
        if (currentTemp > 0) {
            mValue = currentTemp;
            updateValueText();
            mLabel.setVisibility(VISIBLE);
            mLabel.setText(R.string.current);
            updateValueText();
            mValueText.setTextColor(ContextCompat.getColor(getContext(), R.color.color03shade02));
        } else {
            setEmptyStateValue();
        }
    }

    /**
     * Shows "--" but leaves mValue unchanged, so a later increaseValue or decreaseValue continues
     * from the old number.
     */
    public void setEmptyStateValue() {
        mLabel.setVisibility(GONE);
        mValueText.setTextColor(ContextCompat.getColor(getContext(), R.color.color03shade02));
        mValueText.setText("--");
    }
}
