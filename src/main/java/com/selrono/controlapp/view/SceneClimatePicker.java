/*
 * A single-wheel picker that shows either a fixed list of mode strings or a list of degree values
 * headed by a default entry, and reports the user's choice through OnFieldChangedListener. The
 * constructor reads a boolean style attribute to pick which adapter to install, and
 * setUpNumericAdapter or setUpStringAdapter can replace it later. For the numeric adapter, wheel
 * index 0 stands for Integer.MIN_VALUE ("no value") and index i stands for offset + i - 1.
 * setCurrentInt and onChanged apply these two mappings in opposite directions. setCurrentInt
 * raises callbackDisabled around its programmatic wheel moves, so changes reported while the flag
 * is set are not forwarded to the listener.
 */
package com.selrono.controlapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFont;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class SceneClimatePicker extends LinearLayout implements OnWheelChangedListener {

    /**
     * With the string adapter, field is always 0 and newVal is the selected string. With the
     * numeric adapter, field is the selected value, or Integer.MIN_VALUE for the default entry,
     * and newVal is null.
     */
    public interface OnFieldChangedListener {
        void onFieldChanged(View picker, int field, String newVal);
    }

    private AbstractWheelTextAdapter mAdapter;
    private WheelView mFieldWheel;

    /**
     * Read from index 4 of the DateTimePicker styleable. When true, the constructor installs the
     * numeric degree adapter instead of the mode strings.
     */
    private boolean useNumericStrings;

    private OnFieldChangedListener mOnFieldChangedListener;

    /**
     * Set only while setCurrentInt moves the wheel, so that onChanged skips the listener for
     * changes made in code.
     */
    private boolean callbackDisabled;


    public SceneClimatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SceneClimatePicker(Context context) {
        this(context, null, 0);
    }

    public SceneClimatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER_HORIZONTAL);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DateTimePicker, defStyle, 0);
        if(a != null) {
            // attribute index in R.styleable.DateTimePicker
            useNumericStrings = a.getBoolean(4,false);
            a.recycle();
        }

        // The wheel fills the width and is not cyclic. The picker registers itself so that
        // onChanged receives every index change.
        mFieldWheel = new WheelView(context);
        mFieldWheel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        mFieldWheel.setDrawShadows(false);
        mFieldWheel.setWheelForeground(R.drawable.scene_climate_picker_highlight);
        mFieldWheel.setCyclic(false);
        mFieldWheel.addChangingListener(this);

        if(!useNumericStrings) {
            // The adapter keeps this exact array, so setCurrentString can only match these four
            // strings.
            String[] rgbArray = new String[4];
            rgbArray[0] = "Auto";
            rgbArray[1] = "Cool";
            rgbArray[2] = "Heat";
            rgbArray[3] = "Off";
            mAdapter = new StringFieldAdapter(context, rgbArray);

        }
        else {
            // Gives 52 entries: the default label followed by 45 through 95.
            mAdapter = new NumericFieldAdapter(context, 45, 95);

        }
        mFieldWheel.setViewAdapter(mAdapter);
        addView(mFieldWheel);

    }

    /**
     * Builds max - min + 2 entries. Index 0 is the default label and index i is (min + i - 1) plus
     * the degree symbol. For min 45 and max 95, index 1 is "45°" and index 51 is "95°". When max
     * is min - 1, only the default entry is built. A smaller max gives a negative array length,
     * and the allocation throws.
     */
    private String[] generateStringValues(int min, int max) {
        String[] rangeArray = new String[max - min + 2];
        rangeArray[0] = getResources().getString(R.string.climate_scene_default);

        final String degreeString = getResources().getString(R.string.degree_symbol);
        for(int i = 1, val = min; i < rangeArray.length; i++, val++) {
            rangeArray[i] = String.valueOf(val) + degreeString;
        }

        return rangeArray;
    }

    /**
     * Does a linear equals search over the adapter's items and selects the first match. With no
     * match, or when the numeric adapter is installed, the wheel is left unchanged.
     */
    public void setCurrentString(String currentString) {
        if(mAdapter != null &&
                (mAdapter instanceof StringFieldAdapter)) {

            for(int i = 0 ; i < ((StringFieldAdapter)mAdapter).mItems.length; i++) {
                if(((StringFieldAdapter)mAdapter).mItems[i].equals(currentString)) {
                    mFieldWheel.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    public void setCurrentInt(int currentInt, boolean animated) {
        if(mAdapter != null &&
                (mAdapter instanceof NumericFieldAdapter)) {
            if(currentInt != Integer.MIN_VALUE) {
                callbackDisabled = true;
                // Converts a value to its index with value - offset + 1. For example, with offset
                // 45 the value 72 selects index 28.
                mFieldWheel.setCurrentItem(currentInt - ((NumericFieldAdapter) mAdapter).offset + 1, animated);
                callbackDisabled = false;
            }
            else {
                callbackDisabled = true;
                // Integer.MIN_VALUE selects the default entry at index 0.
                mFieldWheel.setCurrentItem(0, animated);
                callbackDisabled = false;
            }
        }
    }

    public void setOnFieldChangedListener(OnFieldChangedListener listener) {
        this.mOnFieldChangedListener = listener;
    }



    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if(mOnFieldChangedListener != null) {
            if(mAdapter != null) {
                if(!callbackDisabled) {
                    if (mAdapter instanceof SceneClimatePicker.StringFieldAdapter) {
                        // The string is looked up from the wheel's current item rather than from
                        // newValue.
                        mOnFieldChangedListener.onFieldChanged(wheel, 0, ((SceneClimatePicker.StringFieldAdapter) mAdapter).mItems[mFieldWheel.getCurrentItem()]);
                    } else if (mAdapter instanceof SceneClimatePicker.NumericFieldAdapter) {
                        if (newValue == 0) {
                            mOnFieldChangedListener.onFieldChanged(wheel, Integer.MIN_VALUE, null);
                        } else {
                            // This is the inverse of setCurrentInt: index 28 + offset 45 - 1
                            // reports 72.
                            mOnFieldChangedListener.onFieldChanged(wheel, mFieldWheel.getCurrentItem() + ((SceneClimatePicker.NumericFieldAdapter) mAdapter).offset - 1, null);
                        }
                    }
                }
            }
        }
    }


    /**
     * Replaces the adapter, so later calls to setCurrentInt and onChanged use the new min as their
     * offset.
     */
    public void setUpNumericAdapter(Context context, int min, int max) {
        mAdapter = new NumericFieldAdapter(context, min, max);
        mFieldWheel.setViewAdapter(mAdapter);

    }

    public void setUpStringAdapter(Context context, String[] items) {
        mAdapter = new StringFieldAdapter(context, items);
        mFieldWheel.setViewAdapter(mAdapter);
    }


    /**
     * Keeps the items array in mItems so the picker can map a wheel index back to its string.
     */
    private class StringFieldAdapter extends ArrayWheelAdapter<String> {

        public String[] mItems;

        public StringFieldAdapter(Context context, String[] items) {
            super(context, items);
            mItems = items;
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setMinEms(2);
            view.setTextAppearance(view.getContext(), R.style.TextAppearance_Caption4);
            view.setTextColor(ContextCompat.getColor(this.context, R.color.color01shade01));
            view.setTypeface(SavantFont.regular);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            return super.getItem(index, convertView, parent);
        }

    }

    private class NumericFieldAdapter extends ArrayWheelAdapter<String> {

        /**
         * Holds the min passed to the constructor. This is the value shown at index 1, one past
         * the default entry.
         */
        public int offset;

        public NumericFieldAdapter(Context context, int min, int max) {
            super(context, generateStringValues(min, max));
            offset = min;
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setMinEms(2);
            view.setTextAppearance(view.getContext(), R.style.TextAppearance_Caption4);
            view.setTextColor(ContextCompat.getColor(this.context, R.color.color01shade01));
            view.setTypeface(SavantFont.regular);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            return super.getItem(index, convertView, parent);
        }

    }

}
