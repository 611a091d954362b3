/*
 * Builds a 12-hour time picker from three WheelView columns for hour, minute and AM/PM, laid side
 * by side and styled from DateTimePicker attributes read once in the constructor. Callers set the
 * wheels with setCurrentTime and register an OnTimeChangedListener. Each wheel reports changes to
 * this view's onChanged, which reads all three wheels, builds a 24-hour time for today and passes
 * seconds since midnight, the 12-hour fields and a formatted string to the listener. The
 * useInterval flag is shared by construction, setCurrentTime and onChanged, so all three treat
 * minutes as either 0-59 or quarter-hour indexes.
 */
package com.selrono.controlapp.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFont;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class TimePicker extends LinearLayout implements
        OnWheelChangedListener {
    private WheelView mHour;
    private WheelView mMinutes;
    private WheelView mAMPM;
    private OnTimeChangedListener mOnTimeChangedListener;
    /**
     * When true, the wheels keep shadow drawing with custom shadow colors; when false they show
     * three items and draw no shadows.
     */
    private boolean dropShadow;
    /**
     * Only the default color of this list is applied to item text; null keeps the color from the
     * text appearance.
     */
    private ColorStateList primaryColor;
    /**
     * Switches the minute wheel to four quarter-hour entries; setCurrentTime and onChanged convert
     * between minutes and indexes with a factor of 15.
     */
    private boolean useInterval;
    /**
     * Dimension resource ID for the item text size, applied in pixels; 0 keeps the size from the
     * text appearance.
     */
    private int customSize;

    public TimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimePicker(Context context) {
        this(context, null, 0);
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setGravity(Gravity.CENTER_HORIZONTAL);

        // Reads attribute indexes 1, 2, 3 and 0 below, defaulting to no shadow, no color, no
        // interval and no custom size.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DateTimePicker, defStyle, 0);
        if (typedArray != null) {
            dropShadow = typedArray.getBoolean(1, false);
            primaryColor = typedArray.getColorStateList(2);
            useInterval = typedArray.getBoolean(3, false);
            customSize = typedArray.getResourceId(0, 0);
        }
        typedArray.recycle();

        if(dropShadow) {
            mHour = new WheelView(context);
            mHour.setShadowColor(
                    getResources().getColor(R.color.color03shade04),
                    getResources().getColor(R.color.dateTimePickerOverlay),
                    getResources().getColor(R.color.dateTimePickerOverlay));

            mMinutes = new WheelView(context);
            mMinutes.setShadowColor(
                    getResources().getColor(R.color.color03shade04),
                    getResources().getColor(R.color.dateTimePickerOverlay),
                    getResources().getColor(R.color.dateTimePickerOverlay));

            mAMPM = new WheelView(context);
            mAMPM.setShadowColor(
                    getResources().getColor(R.color.color03shade04),
                    getResources().getColor(R.color.dateTimePickerOverlay),
                    getResources().getColor(R.color.dateTimePickerOverlay));
        } else {
            mHour = new WheelView(context);
            mHour.setVisibleItems(3);
            mHour.setDrawShadows(false);

            mMinutes = new WheelView(context);
            mMinutes.setVisibleItems(3);
            mMinutes.setDrawShadows(false);

            mAMPM = new WheelView(context);
            mAMPM.setVisibleItems(3);
            mAMPM.setDrawShadows(false);
        }

        // The hour wheel lists 1 to 12, so its item index is the hour minus one; being cyclic,
        // scrolling past 12 wraps to 1.
        mHour.setViewAdapter(new DateNumericAdapter(context, 1, 12));
        mHour.setCyclic(true);
        mHour.addChangingListener(this);

        if(useInterval) {
            // Quarter-hour mode: index i stands for i * 15 minutes.
            mMinutes.setViewAdapter(new DateArrayAdapter(context, new String[]{"00", "15", "30", "45"}));
        } else {
            mMinutes.setViewAdapter(new DateNumericAdapter(context, 0, 59, "%02d"));
        }
        mMinutes.setCyclic(true);
        mMinutes.addChangingListener(this);

        // Index 0 is AM and 1 is PM, which onChanged relies on; this wheel is not cyclic.
        mAMPM.setViewAdapter(new DateArrayAdapter(context, new String[]{"AM", "PM"}));
        mAMPM.addChangingListener(this);

        addView(mHour);
        addView(mMinutes);
        addView(mAMPM);
    }

    /**
     * Expects hour 1-12 and AMPM 0 for AM or 1 for PM. In interval mode the minute is floored to
     * its quarter, so 40 becomes index 2, shown as 30.
     */
    public void setCurrentTime(int hour, int minute, int AMPM) {
        mHour.setCurrentItem(hour - 1);
        if(useInterval)
            mMinutes.setCurrentItem(minute / 15);
        else
            mMinutes.setCurrentItem(minute);
        mAMPM.setCurrentItem(AMPM);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        mOnTimeChangedListener = onTimeChangedListener;
    }

    /**
     * Ignores which wheel moved and its old and new values; it re-reads all three wheels so the
     * listener always gets the combined time.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (mOnTimeChangedListener != null) {
            int hour = mHour.getCurrentItem() + 1;
            int min = useInterval ? mMinutes.getCurrentItem() * 15 : mMinutes.getCurrentItem();
            int ampm = mAMPM.getCurrentItem();
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            // 12 AM maps to hour 0 and 12 PM stays 12; other PM hours add 12, so 1 PM becomes 13.
            if(mAMPM.getCurrentItem() == 0) {
                if(hour == 12) calendar.set(Calendar.HOUR_OF_DAY, 0);
                else calendar.set(Calendar.HOUR_OF_DAY, hour);
            } else {
                if (hour == 12) calendar.set(Calendar.HOUR_OF_DAY, hour);
                else calendar.set(Calendar.HOUR_OF_DAY, hour + 12);
            }
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // Midnight of the current day, the base for the seconds count below.
            Calendar dayStart = Calendar.getInstance(Locale.getDefault());
            dayStart.set(Calendar.HOUR_OF_DAY, 0);
            dayStart.set(Calendar.MINUTE, 0);
            dayStart.set(Calendar.SECOND, 0);
            dayStart.set(Calendar.MILLISECOND, 0);

            // Seconds since midnight: 1:30 PM gives 13 * 3600 + 30 * 60 = 48600.
            int time = (int) Math.abs(Math.ceil((calendar.getTimeInMillis() - dayStart.getTimeInMillis()) / 1000));

            // Formats as a zero-padded 12-hour time with the AM/PM marker of the default locale.
            String formattedTimeStr = new SimpleDateFormat("hh:mm a").format(calendar.getTime());

            // The hour passed is the 12-hour value 1-12; ampm carries the half of the day.
            if (mOnTimeChangedListener != null)
                mOnTimeChangedListener.onTimeChanged(this, time, hour, min, ampm, formattedTimeStr);
        }
    }

    public interface OnTimeChangedListener {
        void onTimeChanged(View view, int time, int hourOfDay, int minute,
                           int amPmCode, String amPm);
    }

    /**
     * Numeric wheel adapter that restyles each item text view it creates.
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        public DateNumericAdapter(Context context, int minValue, int maxValue) {
            super(context, minValue, maxValue);
        }

        public DateNumericAdapter(Context context, int minValue, int maxValue, String format) {
            super(context, minValue, maxValue, format);
        }

        /**
         * The text appearance is applied first, and the color and size overrides after it so the
         * appearance cannot reset them; the typeface is set last.
         */
        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setMinEms(2);
            view.setTextAppearance(view.getContext(), R.style.TextAppearance_Caption4);

            if (primaryColor != null)
                view.setTextColor(primaryColor.getDefaultColor());

            if (customSize != 0)
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimension(customSize));

            view.setTypeface(SavantFont.regular);
        }

        /**
         * Delegates unchanged to the base adapter.
         */
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }
    }

    /**
     * String-array adapter with the same styling, used for the quarter-hour minutes and for AM/PM.
     */
    private class DateArrayAdapter extends ArrayWheelAdapter<String> {
        public DateArrayAdapter(Context context, String[] arr) {
            super(context, arr);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setMinEms(2);
            view.setTextAppearance(view.getContext(), R.style.TextAppearance_Caption4);

            if (primaryColor != null)
                view.setTextColor(primaryColor.getDefaultColor());

            if (customSize != 0)
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimension(customSize));

            view.setTypeface(SavantFont.regular);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }
    }
}
