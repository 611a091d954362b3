/*
 * Two cyclic wheels, month then day, each show three items. Both wheels report to onChanged. When
 * the month changes, onChanged rebuilds the day wheel for the new month's length, then reads both
 * wheels and, if a listener is set, sends it the 1-based month, the day and a localized
 * month-and-day label. setDate moves the wheels from code through the same day update, so the day
 * stays within its month.
 */
package com.selrono.controlapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrono.controlapp.R;
import com.selrono.style.text.SavantFont;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Two wheels (month, day of month) for a date without a year. The day wheel follows the length of
 * the chosen month in a leap year, so February 29 can be picked. Months are 1-based (1 = January).
 */
public class DatePicker extends LinearLayout implements OnWheelChangedListener {

    /** A leap year, so every day of every month exists. */
    private static final int YEAR = 2000;

    private final WheelView mMonth;
    private final WheelView mDay;
    private OnDateChangedListener mOnDateChangedListener;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_HORIZONTAL);

        mMonth = new WheelView(context);
        mMonth.setVisibleItems(3);
        mMonth.setDrawShadows(false);
        // MonthAdapter keeps the first 12 localized month names, so wheel index 0 to 11 maps to
        // January to December.
        mMonth.setViewAdapter(new MonthAdapter(context, new DateFormatSymbols(Locale.getDefault()).getMonths()));
        mMonth.setCyclic(true);
        mMonth.addChangingListener(this);

        mDay = new WheelView(context);
        mDay.setVisibleItems(3);
        mDay.setDrawShadows(false);
        // The day wheel starts with January's 31 days, to match month index 0.
        mDay.setViewAdapter(new DayAdapter(context, 1, daysInMonth(1)));
        mDay.setCyclic(true);
        mDay.addChangingListener(this);

        addView(mMonth);
        addView(mDay);
    }

    /**
     * @param month 1-based month
     * @param dayOfMonth clamped to the month's length
     */
    public void setDate(int month, int dayOfMonth) {
        // The month is clamped to 1..12 and then made 0-based, so 13 gives index 11 (December) and
        // 0 gives index 0.
        int monthIndex = Math.max(1, Math.min(12, month)) - 1;
        mMonth.setCurrentItem(monthIndex);
        // The day wheel is rebuilt for the new month before its item is set, so the day is clamped
        // against the right length; setDate(2, 30) gives day 29, index 28.
        updateDays(monthIndex + 1);
        mDay.setCurrentItem(Math.max(1, Math.min(daysInMonth(monthIndex + 1), dayOfMonth)) - 1);
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        mOnDateChangedListener = listener;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // The month is read before updateDays and the day after it, so the day sent is already
        // clamped to the month.
        int month = mMonth.getCurrentItem() + 1;
        if (wheel == mMonth) {
            updateDays(month);
        }
        int day = mDay.getCurrentItem() + 1;

        if (mOnDateChangedListener != null) {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.clear();
            // clear() zeroes the time fields, and the leap year lets month 2, day 29 format as a
            // real date; Calendar months are 0-based, hence month - 1.
            calendar.set(YEAR, month - 1, day);
            // e.g. "March 5"
            String displayDate = new java.text.SimpleDateFormat("MMMM d", Locale.getDefault()).format(calendar.getTime());
            mOnDateChangedListener.onDateChanged(this, month, day, displayDate);
        }
    }

    /** Gives the day wheel the month's days, keeping the chosen day where it still exists. */
    private void updateDays(int month) {
        int days = daysInMonth(month);
        int current = mDay.getCurrentItem();
        mDay.setViewAdapter(new DayAdapter(getContext(), 1, days));
        // The current index stays unless the new month is shorter; day 31 (index 30) moving to
        // April (30 days) becomes index 29, day 30.
        mDay.setCurrentItem(Math.min(current, days - 1));
    }

    private static int daysInMonth(int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(YEAR, month - 1, 1);
        // In year 2000 this gives 29 for February and 30 or 31 for the other months.
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static void styleTextView(TextView view) {
        view.setMinEms(2);
        view.setTextAppearance(view.getContext(), R.style.TextAppearance_Caption4);
        view.setTypeface(SavantFont.regular);
    }

    /**
     * month is 1-based; displayDate is the month name and day, such as "March 5".
     */
    public interface OnDateChangedListener {
        void onDateChanged(View view, int month, int dayOfMonth, String displayDate);
    }

    private static class DayAdapter extends NumericWheelAdapter {
        DayAdapter(Context context, int minValue, int maxValue) {
            super(context, minValue, maxValue);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            styleTextView(view);
        }
    }

    private static class MonthAdapter extends ArrayWheelAdapter<String> {
        MonthAdapter(Context context, String[] months) {
            // copyOf trims a longer array to 12 entries and pads a shorter one with nulls.
            super(context, java.util.Arrays.copyOf(months, 12));
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            styleTextView(view);
        }
    }
}
