/*
 * Binds one SchedulingSettings object to a screen of list rows and inline pickers, and edits that
 * object in place as the user taps and scrolls. The constructor looks up every row and picker,
 * then init lays them out for the schedule type. A "normal" schedule shows the all-day switch and
 * start/end time rows, a "celestial" one shows reference and offset rows, and every type shows the
 * all-year dates and the weekday row. Rows that need another screen (type, days, celestial
 * references) are reported through OnItemClickedListener, and the host sends the choice back
 * through the public setters, which update both the schedule and the row text. Inline pickers
 * write straight into the schedule through the listener callbacks.
 */
package com.selrono.controlapp.setup.scheduling;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.view.View;

import androidx.core.util.Pair;

import com.selrono.control.messaging.SchedulingSettings;
import com.selrono.controlapp.R;
import com.selrono.controlapp.utilities.ScheduleUtils;
import com.selrono.controlapp.view.DatePicker;
import com.selrono.controlapp.view.TimePicker;
import com.selrono.controlapp.view.ValuePicker;
import com.selrono.controlapp.view.listitems.MultiTextListItemView;
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * The lint suppression covers the two SimpleDateFormat fields, which format in the default locale,
 * so AM/PM markers and month names follow the device language.
 */
@SuppressLint("SimpleDateFormat")
public class SchedulingViewController implements
        View.OnClickListener,
        TimePicker.OnTimeChangedListener,
        DatePicker.OnDateChangedListener,
        ValuePicker.OnValueChangedListener {

    /**
     * Codes handed to OnItemClickedListener.onItemClicked to tell the host which row needs a
     * separate screen.
     */
    public static final int ITEM_TYPE = 0;
    public static final int ITEM_DAYS = 1;
    public static final int ITEM_START_CELESTIAL = 2;
    public static final int ITEM_END_CELESTIAL = 3;

    /**
     * Receives one of the ITEM_ codes. This controller changes nothing itself for those rows, so
     * the new value arrives only through the public setters.
     */
    public interface OnItemClickedListener {
        void onItemClicked(int item);
    }

    /**
     * Seconds since midnight (8 * 3600 = 28800), applied when the all-day switch is turned off.
     */
    private static final float DEFAULT_START_TIME = 8 * 60 * 60; // 8 AM
    /**
     * 64800 seconds, the end time applied together with DEFAULT_START_TIME.
     */
    private static final float DEFAULT_END_TIME = 18 * 60 * 60; // 6 PM

    /**
     * Shared mutable state: every callback and setter writes into this object, and getSchedule
     * returns the same instance. For a normal schedule, -1 in scheduledTime and endScheduledTime
     * marks all day; for a celestial schedule the same fields hold the offset value.
     */
    private SchedulingSettings mSchedule;
    private OnItemClickedListener mListener;

    /**
     * Uses a 12-hour clock with an AM/PM marker, so 64800 seconds renders as 06:00 PM.
     */
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("hh:mm a");
    /**
     * Prints the full month name and the day, e.g. month 3 day 5 becomes "March 5".
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MMMM d");

    private final SelectableTextListItemView mAllDayRow;
    private final SelectableTextListItemView mAllYearRow;

    private final MultiTextListItemView mTypeRow;
    private final MultiTextListItemView mStartTimeRow;
    private final MultiTextListItemView mEndTimeRow;
    private final MultiTextListItemView mDaysRow;
    private final MultiTextListItemView mStartCelestialRow;
    private final MultiTextListItemView mEndCelestialRow;
    private final MultiTextListItemView mStartOffsetRow;
    private final MultiTextListItemView mEndOffsetRow;
    private final MultiTextListItemView mStartDateRow;
    private final MultiTextListItemView mEndDateRow;

    private final TimePicker mStartTimePicker;
    private final TimePicker mEndTimePicker;
    private final DatePicker mStartDatePicker;
    private final DatePicker mEndDatePicker;
    private final ValuePicker mStartOffsetPicker;
    private final ValuePicker mEndOffsetPicker;

    /**
     * Views are resolved from rootView before init runs, so the layout must contain every id
     * looked up here; some ids come from the pro R class and the rest from the base one.
     */
    public SchedulingViewController(SchedulingSettings schedule, View rootView) {
        mSchedule = schedule;

        mTypeRow = rootView.findViewById(R.id.edit_type);

        mAllDayRow = rootView.findViewById(com.selrono.controlapp.pro.R.id.all_day);
        mStartTimeRow = rootView.findViewById(com.selrono.controlapp.pro.R.id.start_time);
        mEndTimeRow = rootView.findViewById(com.selrono.controlapp.pro.R.id.end_time);
        mStartTimePicker = rootView.findViewById(com.selrono.controlapp.pro.R.id.time_picker_start);
        mEndTimePicker = rootView.findViewById(com.selrono.controlapp.pro.R.id.time_picker_end);

        mStartCelestialRow = rootView.findViewById(R.id.start_celestial);
        mStartOffsetRow = rootView.findViewById(R.id.start_time_offset);
        mStartOffsetPicker = rootView.findViewById(R.id.start_time_offset_picker);

        mEndCelestialRow = rootView.findViewById(R.id.end_celestial);
        mEndOffsetRow = rootView.findViewById(R.id.end_time_offset);
        mEndOffsetPicker = rootView.findViewById(R.id.end_time_offset_picker);

        mAllYearRow = rootView.findViewById(R.id.all_year);
        mStartDateRow = rootView.findViewById(R.id.start_date);
        mEndDateRow = rootView.findViewById(R.id.end_date);

        mStartDatePicker = rootView.findViewById(R.id.date_picker_start);
        mEndDatePicker = rootView.findViewById(R.id.date_picker_end);

        mDaysRow = rootView.findViewById(R.id.days);

        init(mSchedule.type);
    }

    /**
     * Can run more than once, because setScheduleType calls it again. Each run sets visibility and
     * text for every type-specific row, so rows left over from the previous type are hidden. One
     * Calendar is reused for both times and dates, and the date steps set only month and day, so
     * the current year applies.
     */
    private void init(String scheduleType) {
        Calendar calendar = Calendar.getInstance();
        Resources rsrc = mTypeRow.getResources();

        // Any other type string hides both the normal and the celestial groups, leaving only the
        // type, date and day rows.
        boolean isNormal = "normal".equals(scheduleType);
        boolean isCelestial = "celestial".equals(scheduleType);

        mTypeRow.setRightText(ScheduleUtils.getScheduleType(mSchedule, rsrc));
        mTypeRow.setRightDrawable(R.drawable.ic_masterlist_arrow);
        mTypeRow.setOnClickListener(this);

        if (isNormal) {
            // All Day Row
            boolean isAllDay = mSchedule.scheduledTime == -1.0F;

            mAllDayRow.setVisibility(View.VISIBLE);
            mAllDayRow.setCompoundButtonEnabled(false);
            mAllDayRow.setOnClickListener(this);
            mAllDayRow.setChecked(isAllDay);

            // Start Time
            mStartTimeRow.setVisibility(isAllDay ? View.GONE : View.VISIBLE);
            mStartTimeRow.setOnClickListener(this);
            if (!isAllDay) {
                // Time of day is stored as seconds since midnight
                ScheduleUtils.clearTimeCalendar(calendar);
                // Calendar is lenient by default, so a SECOND value past 59 rolls over into
                // minutes and hours: 28800 counted from midnight gives 08:00 AM.
                calendar.set(Calendar.SECOND, Math.round(mSchedule.scheduledTime));
                mStartTimeRow.setRightText(mTimeFormat.format(calendar.getTime()));
            }

            // End Time
            mEndTimeRow.setVisibility(isAllDay ? View.GONE : View.VISIBLE);
            mEndTimeRow.setOnClickListener(this);
            if (!isAllDay) {
                // Time of day is stored as seconds since midnight
                ScheduleUtils.clearTimeCalendar(calendar);
                calendar.set(Calendar.SECOND, Math.round(mSchedule.endScheduledTime));
                mEndTimeRow.setRightText(mTimeFormat.format(calendar.getTime()));
            }

            // Should be hidden by default, but just in case...
            mStartTimePicker.setVisibility(View.GONE);
            mEndTimePicker.setVisibility(View.GONE);

            // Set up the timepickers
            if (!isAllDay) {
                // The pickers are only synced when real times exist; with -1 they wait until
                // setAllDayState supplies the defaults.
                refreshTimePickers();
            }
        } else {
            mAllDayRow.setVisibility(View.GONE);
            mStartTimeRow.setVisibility(View.GONE);
            mEndTimeRow.setVisibility(View.GONE);
            mStartTimePicker.setVisibility(View.GONE);
            mEndTimePicker.setVisibility(View.GONE);
        }

        if (isCelestial) {
            mStartCelestialRow.setVisibility(View.VISIBLE);
            mStartCelestialRow.setRightText(ScheduleUtils.getCelestialRefefence(mSchedule.celestialReference, rsrc));
            mStartCelestialRow.setRightDrawable(R.drawable.ic_masterlist_arrow);
            mStartCelestialRow.setOnClickListener(this);

            // In celestial mode scheduledTime holds an offset. getTimeOffset returns the row label
            // and a value, and that value replaces the stored one before the picker is set from
            // it.
            Pair<String, Float> startOffset = ScheduleUtils.getTimeOffset(mSchedule.scheduledTime, rsrc);
            mSchedule.scheduledTime = startOffset.second;

            mStartOffsetRow.setVisibility(View.VISIBLE);
            mStartOffsetRow.setRightText(startOffset.first);
            mStartOffsetRow.setOnClickListener(this);

            mStartOffsetPicker.setVisibility(View.GONE);
            mStartOffsetPicker.setStringValues(ScheduleUtils.getOffsetNames(rsrc));
            mStartOffsetPicker.setValues(ScheduleUtils.getOffsetValues(rsrc));
            // The picker takes whole numbers, so the float offset is rounded.
            mStartOffsetPicker.setCurrentValue(Math.round(mSchedule.scheduledTime));
            mStartOffsetPicker.setOnValueChangedListener(this);

            mEndCelestialRow.setVisibility(View.VISIBLE);
            mEndCelestialRow.setRightText(ScheduleUtils.getCelestialRefefence(mSchedule.endCelestialReference, rsrc));
            mEndCelestialRow.setRightDrawable(R.drawable.ic_masterlist_arrow);
            mEndCelestialRow.setOnClickListener(this);

            // The end offset goes through the same conversion as the start offset.
            Pair<String, Float> endOffset = ScheduleUtils.getTimeOffset(mSchedule.endScheduledTime, rsrc);
            mSchedule.endScheduledTime = endOffset.second;

            mEndOffsetRow.setVisibility(View.VISIBLE);
            mEndOffsetRow.setRightText(endOffset.first);
            mEndOffsetRow.setOnClickListener(this);

            mEndOffsetPicker.setVisibility(View.GONE);
            mEndOffsetPicker.setStringValues(ScheduleUtils.getOffsetNames(rsrc));
            mEndOffsetPicker.setValues(ScheduleUtils.getOffsetValues(rsrc));
            mEndOffsetPicker.setCurrentValue(Math.round(mSchedule.endScheduledTime));
            mEndOffsetPicker.setOnValueChangedListener(this);
        } else {
            mStartCelestialRow.setVisibility(View.GONE);
            mStartOffsetRow.setVisibility(View.GONE);
            mStartOffsetPicker.setVisibility(View.GONE);
            mEndCelestialRow.setVisibility(View.GONE);
            mEndOffsetRow.setVisibility(View.GONE);
            mEndOffsetPicker.setVisibility(View.GONE);
        }

        // All Year Row
        boolean isAllYear = mSchedule.startDate == null;

        mAllYearRow.setCompoundButtonEnabled(false);
        mAllYearRow.setOnClickListener(this);
        mAllYearRow.setChecked(isAllYear);

        // Start Date
        mStartDateRow.setVisibility(isAllYear ? View.GONE : View.VISIBLE);
        mStartDateRow.setOnClickListener(this);

        if (!isAllYear) {
            // Months are stored as 1-based strings, hence the -1 for Calendar's 0-based MONTH.
            // Integer.parseInt throws on a non-numeric string here, unlike the forgiving parseInt
            // helper below.
            calendar.set(Calendar.MONTH, Integer.parseInt(mSchedule.startMonth) - 1);
            calendar.set(Calendar.DATE, Integer.parseInt(mSchedule.startDate));
            mStartDateRow.setRightText(mDateFormat.format(calendar.getTime()));
        }

        // End Date
        mEndDateRow.setVisibility(isAllYear ? View.GONE : View.VISIBLE);
        mEndDateRow.setOnClickListener(this);

        if (!isAllYear) {
            calendar.set(Calendar.MONTH, Integer.parseInt(mSchedule.endMonth) - 1);
            calendar.set(Calendar.DATE, Integer.parseInt(mSchedule.endDate));
            mEndDateRow.setRightText(mDateFormat.format(calendar.getTime()));
        }

        // Set up the datepickers
        if (!isAllYear) {
            // Runs only when dates exist; without them refreshDatePickers would fall back to month
            // 1, day 1 through parseInt.
            refreshDatePickers();
        }

        // Days
        mDaysRow.setRightText(ScheduleUtils.getWeekDayInfo(mSchedule, rsrc));
        mDaysRow.setRightDrawable(R.drawable.ic_masterlist_arrow);
        mDaysRow.setOnClickListener(this);
    }

    // Listeners
    @Override
    public void onClick(View v) {
        // Rows that open another screen go to the listener and are ignored when none is set. Rows
        // with inline pickers toggle those pickers, and the two switch rows flip their state
        // directly.
        switch (v.getId()) {
            // Type
            case R.id.edit_type:
                if (mListener != null) {
                    mListener.onItemClicked(ITEM_TYPE);
                }
                break;

            // All day
            case com.selrono.controlapp.pro.R.id.all_day:
                // Flips from the row's current check state; setAllDayState then resets the times
                // rather than restoring earlier ones.
                setAllDayState(!mAllDayRow.isChecked());
                break;

            // All year
            case R.id.all_year:
                setAllYearState(!mAllYearRow.isChecked());
                break;

            // Times
            case com.selrono.controlapp.pro.R.id.start_time:
                toggleVisibility(mStartTimePicker);
                break;
            case com.selrono.controlapp.pro.R.id.end_time:
                toggleVisibility(mEndTimePicker);
                break;

            // Celestials
            case R.id.start_celestial:
                if (mListener != null) {
                    mListener.onItemClicked(ITEM_START_CELESTIAL);
                }
                break;
            case R.id.end_celestial:
                if (mListener != null) {
                    mListener.onItemClicked(ITEM_END_CELESTIAL);
                }
                break;

            // Celestial Offsets
            case R.id.start_time_offset:
                toggleVisibility(mStartOffsetPicker);
                break;
            case R.id.end_time_offset:
                toggleVisibility(mEndOffsetPicker);
                break;

            // Dates
            case R.id.start_date:
                toggleVisibility(mStartDatePicker);
                break;
            case R.id.end_date:
                toggleVisibility(mEndDatePicker);
                break;

            // Days
            case R.id.days:
                if (mListener != null) {
                    mListener.onItemClicked(ITEM_DAYS);
                }
                break;
        }
    }

    @Override
    public void onTimeChanged(View v, int secondsInDay, int hour, int minute, int ampm, String formatted) {
        // secondsInDay is kept as the float seconds-since-midnight value used everywhere else, and
        // the picker's own formatted text is shown instead of being reformatted here.
        float value = secondsInDay;

        // Both time pickers share this callback, so the view id selects which field is written.
        switch (v.getId()) {
            case com.selrono.controlapp.pro.R.id.time_picker_start:
                mSchedule.scheduledTime = value;
                mStartTimeRow.setRightText(formatted);
                break;
            case com.selrono.controlapp.pro.R.id.time_picker_end:
                mSchedule.endScheduledTime = value;
                mEndTimeRow.setRightText(formatted);
                break;
        }
    }

    @Override
    public void onDateChanged(View v, int month, int day, String formatted) {
        // Month and day are stored as strings exactly as the picker reports them, with no
        // conversion.
        switch (v.getId()) {
            case R.id.date_picker_start:
                mSchedule.startMonth = month + "";
                mSchedule.startDate = day + "";
                mStartDateRow.setRightText(formatted);
                break;
            case R.id.date_picker_end:
                mSchedule.endMonth = month + "";
                mSchedule.endDate = day + "";
                mEndDateRow.setRightText(formatted);
                break;
        }
    }

    @Override
    public void onValueChanged(View v, int value, String formatted) {
        // The offset picker's chosen value replaces the stored time field directly.
        switch (v.getId()) {
            case R.id.start_time_offset_picker:
                mSchedule.scheduledTime = (float) value;
                mStartOffsetRow.setRightText(formatted);
                break;
            case R.id.end_time_offset_picker:
                mSchedule.endScheduledTime = (float) value;
                mEndOffsetRow.setRightText(formatted);
                break;
        }
    }

    // Publics
    public void setOnItemClickedListener(OnItemClickedListener listener) {
        mListener = listener;
    }

    /**
     * Returns the live object this controller edits, not a copy.
     */
    public SchedulingSettings getSchedule() {
        return mSchedule;
    }

    /**
     * Replaces the weekday list and refreshes the Days row text from it.
     */
    public void setWeekDays(List<Boolean> days) {
        mSchedule.scheduledDays = days;
        mDaysRow.setRightText(ScheduleUtils.getWeekDayInfo(mSchedule, mDaysRow.getResources()));
    }

    /**
     * Stores the reference string as given and shows its display name; the end variant below works
     * the same way.
     */
    public void setStartCelestialRef(String ref) {
        mSchedule.celestialReference = ref;
        mStartCelestialRow.setRightText(ScheduleUtils.getCelestialRefefence(ref, mStartCelestialRow.getResources()));
    }

    public void setEndCelestialRef(String ref) {
        mSchedule.endCelestialReference = ref;
        mEndCelestialRow.setRightText(ScheduleUtils.getCelestialRefefence(ref, mEndCelestialRow.getResources()));
    }

    /**
     * Both times are reset to -1 before init runs again, so switching to "normal" opens in the
     * all-day state and a celestial schedule starts from getTimeOffset(-1).
     */
    public void setScheduleType(String scheduleType) {
        mSchedule.type = scheduleType;
        mSchedule.scheduledTime = mSchedule.endScheduledTime = -1.0F;

        init(scheduleType);
    }

    // Privates

    private void setAllDayState(boolean isAllDay) {
        // Turning all-day off always applies 8 AM to 6 PM; earlier times are not kept.
        mSchedule.scheduledTime = isAllDay ? -1.0F : DEFAULT_START_TIME;
        mSchedule.endScheduledTime = isAllDay ? -1.0F : DEFAULT_END_TIME;

        if (!isAllDay) {
            Calendar calendar = Calendar.getInstance();

            // Time of day is stored as seconds since midnight
            ScheduleUtils.clearTimeCalendar(calendar);
            calendar.set(Calendar.SECOND, Math.round(mSchedule.scheduledTime != -1.0F ? mSchedule.scheduledTime : DEFAULT_START_TIME));
            mStartTimeRow.setRightText(mTimeFormat.format(calendar.getTime()));

            ScheduleUtils.clearTimeCalendar(calendar);
            calendar.set(Calendar.SECOND, Math.round(mSchedule.endScheduledTime != -1.0F ? mSchedule.endScheduledTime : DEFAULT_END_TIME));
            mEndTimeRow.setRightText(mTimeFormat.format(calendar.getTime()));

            refreshTimePickers();
        }

        // Both time pickers collapse whichever way the switch goes, so no picker stays open under
        // a hidden row.
        mAllDayRow.setChecked(isAllDay);
        mStartTimeRow.setVisibility(isAllDay ? View.GONE : View.VISIBLE);
        mEndTimeRow.setVisibility(isAllDay ? View.GONE : View.VISIBLE);
        mStartTimePicker.setVisibility(View.GONE);
        mEndTimePicker.setVisibility(View.GONE);
    }

    private void setAllYearState(boolean isAllYear) {
        // Turning all-year off sets today as the start and tomorrow as the end, stored as 1-based
        // strings. Across a year end, Dec 31 gives start 12/31 and end 1/1. Turning it on sets all
        // four fields to null.
        Calendar calendar = Calendar.getInstance();

        mSchedule.startMonth = isAllYear ? null : (calendar.get(Calendar.MONTH) + 1) + "";
        mSchedule.startDate = isAllYear ? null : calendar.get(Calendar.DATE) + "";
        // Cloned so that adding a day moves only nextDay, while calendar keeps today's fields for
        // the start date.
        Calendar nextDay = (Calendar) calendar.clone();
        nextDay.add(Calendar.DATE, 1);
        mSchedule.endMonth = isAllYear ? null : (nextDay.get(Calendar.MONTH) + 1) + "";
        mSchedule.endDate = isAllYear ? null : nextDay.get(Calendar.DATE) + "";

        if (!isAllYear) {
            calendar.set(Calendar.MONTH, (mSchedule.startMonth == null ? calendar.get(Calendar.MONTH) : Integer.parseInt(mSchedule.startMonth) - 1));
            calendar.set(Calendar.DATE, mSchedule.startDate == null ? calendar.get(Calendar.DATE) : Integer.parseInt(mSchedule.startDate));
            mStartDateRow.setRightText(mDateFormat.format(calendar.getTime()));

            // Reuses the calendar after the start date was set; only month and day change, and the
            // year stays current.
            calendar.set(Calendar.MONTH, (mSchedule.endMonth == null ? calendar.get(Calendar.MONTH) : Integer.parseInt(mSchedule.endMonth) - 1));
            calendar.set(Calendar.DATE, mSchedule.endDate == null ? calendar.get(Calendar.DATE) + 1 : Integer.parseInt(mSchedule.endDate));
            mEndDateRow.setRightText(mDateFormat.format(calendar.getTime()));

            refreshDatePickers();
        }

        // The date pickers collapse in both directions, the same as the time pickers in
        // setAllDayState.
        mAllYearRow.setChecked(isAllYear);
        mStartDateRow.setVisibility(isAllYear ? View.GONE : View.VISIBLE);
        mEndDateRow.setVisibility(isAllYear ? View.GONE : View.VISIBLE);
        mStartDatePicker.setVisibility(View.GONE);
        mEndDatePicker.setVisibility(View.GONE);
    }

    /**
     * Converts each stored seconds value to the picker's 12-hour form. HOUR runs from 0 to 11 and
     * AM_PM is 0 or 1, so 64800 gives 6, 0, PM.
     */
    private void refreshTimePickers() {
        Calendar calendar = Calendar.getInstance();

        ScheduleUtils.clearTimeCalendar(calendar);
        calendar.set(Calendar.SECOND, Math.round(mSchedule.scheduledTime));
        mStartTimePicker.setCurrentTime(
                calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE), calendar.get(Calendar.AM_PM));
        mStartTimePicker.setOnTimeChangedListener(this);

        ScheduleUtils.clearTimeCalendar(calendar);
        calendar.set(Calendar.SECOND, Math.round(mSchedule.endScheduledTime));
        mEndTimePicker.setCurrentTime(
                calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE), calendar.get(Calendar.AM_PM));
        mEndTimePicker.setOnTimeChangedListener(this);
    }

    /**
     * Month and day strings go through the local parseInt, so a missing or non-numeric value
     * becomes 1 instead of throwing.
     */
    private void refreshDatePickers() {
        Calendar calendar = Calendar.getInstance();

        ScheduleUtils.clearTimeCalendar(calendar);
        mStartDatePicker.setDate(parseInt(mSchedule.startMonth), parseInt(mSchedule.startDate));
        mStartDatePicker.setOnDateChangedListener(this);

        ScheduleUtils.clearTimeCalendar(calendar);
        mEndDatePicker.setDate(parseInt(mSchedule.endMonth), parseInt(mSchedule.endDate));
        mEndDatePicker.setOnDateChangedListener(this);
    }

    /**
     * Anything that is not VISIBLE, including INVISIBLE, counts as hidden and is shown.
     */
    private static void toggleVisibility(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns 1 for null or unparseable input, since Integer.parseInt throws NumberFormatException
     * for both; e.g. "12" gives 12 and "abc" gives 1.
     */
    private static int parseInt(String value) {
        int intValue = 1;
        try {
            intValue = Integer.parseInt(value);
        } catch (Exception ignored) {}
        return intValue;
    }
}
