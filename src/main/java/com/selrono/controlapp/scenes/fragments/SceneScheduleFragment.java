/*
 * Builds and edits the recurring schedule of a scene as a vertical list of rows inside one
 * LinearLayout, backed by a single SchedulingSettings object taken from ScenesController. The
 * schedule type decides which rows makeRows adds: time, all-year, date range and days for
 * "normal"; celestial reference, time offset, all-year, date range and days for "celestial".
 * Tapping a value row inserts an inline picker directly below it, and tapping again removes it.
 * Picker changes are written straight into the schedule, and the row's label is refreshed by a
 * Handler-posted runnable 750 ms after the last change. Type, celestial reference and weekday
 * choices come back through public setters that rewrite the affected rows.
 */
package com.selrono.controlapp.scenes.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.selrono.control.messaging.SchedulingSettings;
import com.selrono.controlapp.R;
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.controlapp.setup.scheduling.CelestialReferenceBottomSheet;
import com.selrono.controlapp.setup.scheduling.SchedulingTypeBottomSheet;
import com.selrono.controlapp.setup.scheduling.WeekdayPickerActivity;
import com.selrono.controlapp.utilities.ScheduleUtils;
import com.selrono.controlapp.view.DatePicker;
import com.selrono.controlapp.view.TimePicker;
import com.selrono.controlapp.view.ValuePicker;
import com.selrono.controlapp.view.listitems.MultiTextListItemView;
import com.selrono.controlapp.view.listitems.selectable.SelectableListItemView;
import com.selrono.elements.fragments.SavantFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment that edits mSchedule in place. Each row view is inflated once, kept in a field and
 * reused when makeRows runs again, while picker views are created anew each time they open.
 */
public class SceneScheduleFragment extends SavantFragment {
    public static final String TAG = "SceneScheduleFragment";

    /**
     * Request code used when the weekday picker activity is started through the parent fragment.
     */
    public static final int WEEK_RESULT_CODE = 1436;

    /**
     * The schedule being edited, as obtained from ScenesController in onCreate. Every row, picker
     * and notifier reads and writes this one object.
     */
    public SchedulingSettings mSchedule;

    private LinearLayout mMainLinearLayout;

    private MultiTextListItemView mScheduleTypeRow;
    private MultiTextListItemView mCountDownTimerRow;
    private MultiTextListItemView mTimeRow;
    private MultiTextListItemView mTimeOffsetRow;
    private MultiTextListItemView mCelestialReferenceRow;
    private SelectableListItemView mAllYearRow;
    private MultiTextListItemView mStartDateRow;
    private MultiTextListItemView mEndDateRow;
    private MultiTextListItemView mDaysRow;

    private DatePicker mStartDatePickerRow;
    private DatePicker mEndDatePickerRow;
    private TimePicker mTimePickerRow;
    private ValuePicker mTimeOffsetPickerRow;
    private ValuePicker mCountDownTimePickerRow;

    /**
     * Main-thread handler that delays and coalesces the label refreshes below.
     */
    private Handler mHandler;
    private Runnable mDelayedStartDateChangedNotifier;
    private Runnable mDelayedEndDateChangedNotifier;
    private Runnable mDelayedTimeChangedNotifier;
    private Runnable mDelayedDurationChangedNotifier;
    private Runnable mDelayedTimeOffsetChangedNotifier;

    /**
     * The offset names and values are parallel arrays: the name at index i labels the value at
     * index i. Lookups index the name array by a position in the value array, so it must be at
     * least as long.
     */
    private String[] mTimeOffsetStringValues;
    private int[] mTimeOffsetValues;
    /**
     * Parallel arrays for countdown durations, used the same way as the offset arrays.
     */
    private String[] mTimeCountdownStringValues;
    private int[] mTimeCountdownValues;

    /**
     * Loads the resource arrays and the schedule here because makeRows, which runs from
     * onCreateView after onCreate, needs both to exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handler() with no arguments binds to the looper of the current thread, which here is the
        // main thread, so the runnables may touch views.
        mHandler = new Handler();
        // Refreshes the start-date label from the stored 1-based month and day, falling back to
        // today's month or day when a field is null. For example, "3" and "14" become calendar
        // month 2 and show as "March 14".
        mDelayedStartDateChangedNotifier = new Runnable() {

            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMMM d");
                SchedulingSettings schedule = getCurrentScheduleState();
                calendar.set(Calendar.MONTH, schedule.startMonth == null ? calendar.get(Calendar.MONTH) : Integer.parseInt(schedule.startMonth) - 1);
                calendar.set(Calendar.DATE, schedule.startDate == null ? calendar.get(Calendar.DATE) : Integer.parseInt(schedule.startDate));
                mStartDateRow.setRightText(monthDayFormat.format(calendar.getTime()));
            }
        };
        // Same as the start-date refresher, but for the end-date fields and row.
        mDelayedEndDateChangedNotifier = new Runnable() {

            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMMM d");
                SchedulingSettings schedule = getCurrentScheduleState();
                calendar.set(Calendar.MONTH, schedule.endMonth == null ? calendar.get(Calendar.MONTH) : Integer.parseInt(schedule.endMonth) - 1);
                calendar.set(Calendar.DATE, schedule.endDate == null ? calendar.get(Calendar.DATE) : Integer.parseInt(schedule.endDate));
                mEndDateRow.setRightText(monthDayFormat.format(calendar.getTime()));
            }
        };
        // Treats scheduledTime as seconds after the start of the day. A value of -1 is replaced by
        // 0 in the schedule itself before formatting.
        mDelayedTimeChangedNotifier = new Runnable() {

            @Override
            public void run() {
                SchedulingSettings schedule = getCurrentScheduleState();
                Calendar calendar = Calendar.getInstance();
                ScheduleUtils.clearTimeCalendar(calendar);
                if (schedule.scheduledTime == -1) {
                    schedule.scheduledTime = 0f;
                }
                // Calendar is lenient, so an oversized SECOND carries into minutes and hours; from
                // a cleared day start, 45000 seconds shows as "12:30 PM".
                calendar.set(Calendar.SECOND, Math.round(schedule.scheduledTime));
                SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
                mTimeRow.setRightText(format.format(calendar.getTime()));
            }
        };
        // Matches the rounded duration against the countdown values and shows the paired name. It
        // falls back to the first name but, unlike makeCountDownTimerRow, leaves the stored value
        // unchanged.
        mDelayedDurationChangedNotifier = new Runnable() {

            @Override
            public void run() {
                SchedulingSettings scheduledItem = getCurrentScheduleState();
                if (scheduledItem.scheduledTime == null) {
                    scheduledItem.scheduledTime = 0f;
                }
                Float duration = scheduledItem.scheduledTime;

                String label = "";
                // Linear search that stops at the first match, so if a value is duplicated, the
                // earliest name wins. For example, 299.6 rounds to 300 and matches only an entry
                // equal to 300.
                for (int i = 0; i < mTimeCountdownValues.length; i++) {
                    int scheduledDuration = Math.round(duration);
                    if (scheduledDuration == mTimeCountdownValues[i]) {
                        label = mTimeCountdownStringValues[i];
                        break;
                    }
                }
                if (TextUtils.isEmpty(label)) {
                    label = mTimeCountdownStringValues[0];
                }
                mCountDownTimerRow.setRightText(label);
            }
        };
        // Offset counterpart of the duration refresher. It falls back to the name at index 0 and
        // does not rewrite scheduledTime.
        mDelayedTimeOffsetChangedNotifier = new Runnable() {

            @Override
            public void run() {
                SchedulingSettings scheduledItem = getCurrentScheduleState();
                if (scheduledItem.scheduledTime == null) {
                    scheduledItem.scheduledTime = 0f;
                }
                Float offset = scheduledItem.scheduledTime;

                String label = "";
                for (int i = 0; i < mTimeOffsetValues.length; i++) {
                    int scheduledOffset = Math.round(offset);
                    if (scheduledOffset == mTimeOffsetValues[i]) {
                        label = mTimeOffsetStringValues[i];
                        break;
                    }
                }
                if (TextUtils.isEmpty(label)) {
                    label = mTimeOffsetStringValues[0];
                }
                mTimeOffsetRow.setRightText(label);
            }
        };

        // All four arrays must be loaded before any row or picker is built, because those code
        // paths index them without checks.
        mTimeOffsetStringValues = getResources().getStringArray(R.array.schedule_time_offset_names);
        mTimeOffsetValues = getResources().getIntArray(R.array.schedule_time_offset_values);
        mTimeCountdownStringValues = getResources().getStringArray(R.array.scenes_schedule_time_countdown_strings);
        mTimeCountdownValues = getResources().getIntArray(R.array.scenes_schedule_time_countdown_values);

        // If the controller holds no schedule yet, startEditSchedule is called and the schedule is
        // read again. The rest of the fragment assumes the result is non-null.
        mSchedule = ScenesController.getInstance().getSchedule();
        if (mSchedule == null) {
            ScenesController.getInstance().startEditSchedule();
            mSchedule = ScenesController.getInstance().getSchedule();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, and makeRows fills main_linear_layout
        // before the view is returned.
        View view = inflater.inflate(R.layout.fragment_scene_schedule, container, false);
        mMainLinearLayout = view.findViewById(R.id.main_linear_layout);
        makeRows();
        return view;
    }

    /**
     * Normal and celestial schedules need at least one true entry in scheduledDays. Every other
     * type needs a scheduledTime above zero, for example a countdown of 0 is rejected.
     */
    public boolean isScheduleValidForSaving() {
        if (mSchedule.type.equals("normal") || mSchedule.type.equals("celestial")) {
            return mSchedule.scheduledDays.contains(true);
        }

        // countdown
        return mSchedule.scheduledTime > 0;
    }

    /**
     * The single access point to the edited schedule. It always returns mSchedule.
     */
    private SchedulingSettings getCurrentScheduleState() {
        return mSchedule;
    }

    /**
     * Rows are appended in this order, and later inserts depend on it. makeStartEndDateRow places
     * its rows relative to mAllYearRow, which must already be in the layout.
     */
    private void makeRows() {
        // Make rows for new schedule

        SchedulingSettings schedule = getCurrentScheduleState();

        // makeTypeRow runs first and may rewrite schedule.type, so the branches below test the
        // value it leaves behind.
        makeTypeRow(schedule);

        // The date-range rows are only added when a start month is stored. A null startMonth means
        // the schedule runs all year.
        if (schedule.type.equals("normal")) {
            makeTimeRow(schedule);
            makeAllYearRow(schedule);
            if (schedule.startMonth != null) {
                makeStartEndDateRow(schedule);
            }
            makeDaysRow(schedule, false);
        }
        else if (schedule.type.equals("celestial")) {
            makeCelestialReferenceRow(schedule, false);
            makeTimeOffsetRow(schedule);
            makeAllYearRow(schedule);
            if (schedule.startMonth != null) {
                makeStartEndDateRow(schedule);
            }
            makeDaysRow(schedule, false);
        }
        else if (schedule.type.equals("countdown")) {
            makeCountDownTimerRow(schedule);
        }
    }

    /**
     * Inflates the type row only on first use, so a rebuild after removeAllViews re-adds the same
     * view.
     */
    private void makeTypeRow(SchedulingSettings schedule) {
        if (mScheduleTypeRow == null) {
            mScheduleTypeRow = (MultiTextListItemView) LayoutInflater.from(getActivity()).inflate(R.layout.view_text_item, mMainLinearLayout, false);
        }
        mScheduleTypeRow.setTitle(getString(R.string.type));
        // A null or "countdown" type is stored back as "normal", so the schedule itself changes
        // and not just the label.
        if (schedule.type == null || schedule.type.equals("countdown")) {
            schedule.type = "normal";
        }
        switch (schedule.type) {
            case "normal":
                mScheduleTypeRow.setRightText(getString(R.string.scenes_schedule_at_time));
                break;

            case "celestial":
                mScheduleTypeRow.setRightText(getString(R.string.scenes_schedule_relative_to_celestial_time));
                break;
        }
        mScheduleTypeRow.setRightDrawable(R.drawable.ic_masterlist_arrow);
        // The getActivity() check skips the sheet if the fragment is detached. The chosen type
        // arrives in setScheduleTypeSelected.
        mScheduleTypeRow.setOnClickListener(view -> {
            if (getActivity() != null) {
                new SchedulingTypeBottomSheet()
                        .setItemListener(this::setScheduleTypeSelected)
                        .showDialog(getActivity().getSupportFragmentManager());
            }
        });

        mMainLinearLayout.addView(mScheduleTypeRow);
    }

    /**
     * Shows the stored time of day and toggles an inline time picker below the row.
     */
    private void makeTimeRow(final SchedulingSettings schedule) {

        Calendar calendar = Calendar.getInstance();
        ScheduleUtils.clearTimeCalendar(calendar);
        // Unboxing compares the Float with -1, and that sentinel is written back as 0, which is
        // midnight.
        if (schedule.scheduledTime == -1) {
            schedule.scheduledTime = 0f;
        }
        calendar.set(Calendar.SECOND, Math.round(schedule.scheduledTime));
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a");

        if (mTimeRow == null) {
            mTimeRow = (MultiTextListItemView) LayoutInflater.from(getActivity()).inflate(R.layout.view_text_item, mMainLinearLayout, false);
        }

        mTimeRow.setTitle(getString(R.string.scenes_schedule_time));
        mTimeRow.setRightText(format.format(calendar.getTime()));
        mTimeRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker counts as open only when it is the child directly after this row.
                // Otherwise a new picker is built and inserted there.
                View row = mMainLinearLayout.getChildAt(mMainLinearLayout.indexOfChild(mTimeRow) + 1);
                if (row == mTimePickerRow) {
                    mMainLinearLayout.removeView(mTimePickerRow);
                }
                else {
                    makeTimePickerRow(schedule);
                }
            }
        });

        mMainLinearLayout.addView(mTimeRow);
    }

    /**
     * The row is checked when no start month is stored, since a null startMonth means the date
     * range is off.
     */
    private void makeAllYearRow(final SchedulingSettings schedule) {
        if (mAllYearRow == null) {
            mAllYearRow = (SelectableListItemView) LayoutInflater.from(getActivity()).inflate(R.layout.multi_choice_item, mMainLinearLayout, false);
        }

        mAllYearRow.setTitle(getString(R.string.all_year));

        // The initial checked state is set before any listener is attached, so it cannot reach
        // handleALlYearButtonStateUpdated through the listener.
        mAllYearRow.setChecked(schedule.startMonth == null);

        // Both a direct toggle of the button and a tap on the whole row call the same handler with
        // the new checked state.
        mAllYearRow.setOnButtonChangedListener(new SelectableListItemView.OnStateChangedListener() {
            @Override
            public void onButtonStateChanged(CompoundButton compoundButton, boolean isChecked) {
                handleALlYearButtonStateUpdated(compoundButton.isChecked());
            }
        });

        mAllYearRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the row body flips the check and then reports the flipped state.
                mAllYearRow.setChecked(mAllYearRow.isChecked() == false);
                handleALlYearButtonStateUpdated(mAllYearRow.isChecked());
            }
        });

        mMainLinearLayout.addView(mAllYearRow);
    }

    /**
     * Turning all-year on removes both date rows and both pickers and nulls all four date fields.
     * Turning it off rebuilds the range, which then defaults to today.
     */
    private void handleALlYearButtonStateUpdated(boolean isAllYearNow) {
        SchedulingSettings schedule = getCurrentScheduleState();
        if (isAllYearNow) {
            // removeView on a view that is not currently in the layout does nothing, so this is
            // fine when a picker is closed.
            mMainLinearLayout.removeView(mStartDateRow);
            mMainLinearLayout.removeView(mEndDateRow);
            mMainLinearLayout.removeView(mStartDatePickerRow);
            mMainLinearLayout.removeView(mEndDatePickerRow);
            schedule.startMonth = null;
            schedule.startDate = null;
            schedule.endMonth = null;
            schedule.endDate = null;
        }
        else {
            // With the fields still null, the range starts today and ends tomorrow.
            makeStartEndDateRow(schedule);
        }
    }

    /**
     * Reads the stored range, fills in defaults, writes the normalized values back, and inserts
     * the two rows right after the all-year row.
     */
    private void makeStartEndDateRow(final SchedulingSettings schedule) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMMM d");

        if (mStartDateRow == null) {
            mStartDateRow = (MultiTextListItemView) LayoutInflater.from(getActivity()).inflate(R.layout.view_text_item, mMainLinearLayout, false);
        }
        // Defaults use the calendar's own current month or day, so a missing start becomes today.
        calendar.set(Calendar.MONTH, schedule.startMonth == null ? calendar.get(Calendar.MONTH) : Integer.parseInt(schedule.startMonth) - 1);
        calendar.set(Calendar.DATE, schedule.startDate == null ? calendar.get(Calendar.DATE) : Integer.parseInt(schedule.startDate));
        mStartDateRow.setTitle(getString(R.string.start_date));
        mStartDateRow.setRightText(monthDayFormat.format(calendar.getTime()));

        // The month is stored 1-based, matching how it was read above: "3" is read as March and
        // written back as "3".
        mSchedule.startMonth = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        mSchedule.startDate = String.valueOf(calendar.get(Calendar.DATE));

        if (mEndDateRow == null) {
            mEndDateRow = (MultiTextListItemView) LayoutInflater.from(getActivity()).inflate(R.layout.view_text_item, mMainLinearLayout, false);
        }
        // The same calendar still holds the start date, so a missing end month keeps the start's
        // month. A missing end day becomes start day + 1 through lenient rollover, so a start of
        // "12", "31" gives an end of January 1.
        calendar.set(Calendar.MONTH, schedule.endMonth == null ? calendar.get(Calendar.MONTH) : Integer.parseInt(schedule.endMonth) - 1);
        calendar.set(Calendar.DATE, schedule.endDate == null ? calendar.get(Calendar.DATE) + 1 : Integer.parseInt(schedule.endDate));
        mEndDateRow.setTitle(getString(R.string.end_date));
        mEndDateRow.setRightText(monthDayFormat.format(calendar.getTime()));

        mSchedule.endMonth = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        mSchedule.endDate = String.valueOf(calendar.get(Calendar.DATE));

        // Toggles the start-date picker by checking whether it is the child right after the start
        // row.
        mStartDateRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View row = mMainLinearLayout.getChildAt(mMainLinearLayout.indexOfChild(mStartDateRow) + 1);
                if (row == mStartDatePickerRow) {
                    mMainLinearLayout.removeView(mStartDatePickerRow);
                }
                else {
                    makeStartDatePickerRow(schedule, false);
                }
            }
        });

        mEndDateRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View row = mMainLinearLayout.getChildAt(mMainLinearLayout.indexOfChild(mEndDateRow) + 1);
                if (row == mEndDatePickerRow) {
                    mMainLinearLayout.removeView(mEndDatePickerRow);
                }
                else {
                    makeEndDatePickerRow(schedule, false);
                }
            }
        });

        // Both pickers are built here but not added, since isInitializing is true. They exist
        // before a first tap, and a tap replaces them with fresh ones.
        makeStartDatePickerRow(mSchedule, true);
        makeEndDatePickerRow(mSchedule, true);

        // Indexes are measured from mAllYearRow, so the start row lands right below it and the end
        // row right below the start row.
        mMainLinearLayout.addView(mStartDateRow, mMainLinearLayout.indexOfChild(mAllYearRow) + 1);
        mMainLinearLayout.addView(mEndDateRow, mMainLinearLayout.indexOfChild(mAllYearRow) + 2);
    }

    /**
     * With isUpdate true, only the text and click handler of a row already in the layout are
     * refreshed. Adding it again would fail, because the view already has a parent.
     */
    private void makeDaysRow(final SchedulingSettings schedule, boolean isUpdate) {
        if (mDaysRow == null) {
            mDaysRow = (MultiTextListItemView) LayoutInflater.from(getActivity()).inflate(R.layout.view_text_item, mMainLinearLayout, false);
        }

        mDaysRow.setTitle(getString(R.string.days));
        // The right-hand summary text of the days is built by ScheduleUtils from the whole
        // schedule.
        mDaysRow.setRightText(ScheduleUtils.getWeekDayInfo(schedule, getResources()));
        mDaysRow.setRightDrawable(R.drawable.ic_masterlist_arrow);

        mDaysRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WeekdayPickerActivity.class);
                // Sends the current day flags as a Boolean array. toArray fills the seven-slot
                // array when the list fits, or allocates a larger one.
                intent.putExtra("pre_selected", schedule.scheduledDays.toArray(new Boolean[ 7 ]));
                // The request goes through the parent fragment, so the result is delivered to the
                // parent's onActivityResult and not to this fragment's.
                getParentFragment().startActivityForResult(intent, WEEK_RESULT_CODE);
            }
        });

        if (!isUpdate) {
            mMainLinearLayout.addView(mDaysRow);
        }
    }

    /**
     * Stores "dawn" when no reference is set, then shows the matching localized label.
     */
    private void makeCelestialReferenceRow(final SchedulingSettings schedule, boolean isUpdate) {
        if (mCelestialReferenceRow == null) {
            mCelestialReferenceRow = (MultiTextListItemView) LayoutInflater.from(getActivity()).inflate(R.layout.view_text_item, mMainLinearLayout, false);
        }
        mCelestialReferenceRow.setTitle(getString(R.string.celestial_reference));

        String crossover = schedule.celestialReference;
        if (crossover == null) {
            crossover = "dawn";
        }

        schedule.celestialReference = crossover;
        switch (crossover) {
            case "dawn":
                crossover = getString(R.string.celestial_reference_dawn);
                break;

            case "sunrise":
                crossover = getString(R.string.celestial_reference_sunrise);
                break;

            case "dusk":
                crossover = getString(R.string.celestial_reference_dusk);
                break;

            // Any value other than dawn, sunrise or dusk is shown with the sunset label. The
            // stored value itself is not changed.
            default:
                crossover = getString(R.string.celestial_reference_sunset);
                break;
        }

        mCelestialReferenceRow.setRightText(crossover);
        mCelestialReferenceRow.setRightDrawable(R.drawable.ic_masterlist_arrow);
        // The sheet returns the chosen reference through setCelestialReference, which refreshes
        // this row in place.
        mCelestialReferenceRow.setOnClickListener(view -> {
            if (getActivity() != null) {
                new CelestialReferenceBottomSheet()
                        .setItemListener(this::setCelestialReference)
                        .showDialog(getActivity().getSupportFragmentManager());
            }
        });

        if (!isUpdate) {
            mMainLinearLayout.addView(mCelestialReferenceRow);
        }
    }

    /**
     * For celestial schedules, scheduledTime holds the offset. The row shows the name paired with
     * the rounded offset.
     */
    private void makeTimeOffsetRow(final SchedulingSettings schedule) {
        if (mTimeOffsetRow == null) {
            mTimeOffsetRow = (MultiTextListItemView) LayoutInflater.from(getActivity()).inflate(R.layout.view_text_item, mMainLinearLayout, false);
        }

        mTimeOffsetRow.setTitle(getString(R.string.time_offset));
        if (schedule.scheduledTime == null) {
            schedule.scheduledTime = 0f;
        }
        Float offset = schedule.scheduledTime;

        String label = "";
        for (int i = 0; i < mTimeOffsetValues.length; i++) {
            int scheduledOffset = Math.round(offset);
            if (scheduledOffset == mTimeOffsetValues[i]) {
                label = mTimeOffsetStringValues[i];
                break;
            }
        }

        // When no offset value matches, the row shows the name at index 8 and the stored offset is
        // reset to 0, for example a stored 17.0 that is not in the value array.
        if (TextUtils.isEmpty(label)) {
            label = mTimeOffsetStringValues[8];
            offset = 0f;
        }
        schedule.scheduledTime = offset;
        mTimeOffsetRow.setRightText(label);

        mTimeOffsetRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row != null check covers the case where this row is the last child and
                // getChildAt returns null.
                View row = mMainLinearLayout.getChildAt(mMainLinearLayout.indexOfChild(mTimeOffsetRow) + 1);
                if (row != null && row == mTimeOffsetPickerRow) {
                    mMainLinearLayout.removeView(mTimeOffsetPickerRow);
                }
                else {
                    makeTimeOffsetPickerRow(schedule);
                }
            }
        });

        mMainLinearLayout.addView(mTimeOffsetRow);
    }

    /**
     * For countdown schedules, scheduledTime holds the duration. An unmatched duration shows the
     * first name and is stored as 0.
     */
    private void makeCountDownTimerRow(final SchedulingSettings schedule) {
        if (mCountDownTimerRow == null) {
            mCountDownTimerRow = (MultiTextListItemView) LayoutInflater.from(getActivity()).inflate(R.layout.view_text_item, mMainLinearLayout, false);
        }

        mCountDownTimerRow.setTitle(getString(R.string.scenes_schedule_time));
        if (schedule.scheduledTime == null) {
            schedule.scheduledTime = 0f;
        }
        Float duration = schedule.scheduledTime;

        String label = "";
        for (int i = 0; i < mTimeCountdownValues.length; i++) {
            int scheduledDuration = Math.round(duration);
            if (scheduledDuration == mTimeCountdownValues[i]) {
                label = mTimeCountdownStringValues[i];
                break;
            }
        }

        if (TextUtils.isEmpty(label)) {
            label = mTimeCountdownStringValues[0];
            duration = 0f;
        }
        mCountDownTimerRow.setRightText(label);
        schedule.scheduledTime = duration;

        mCountDownTimerRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View row = mMainLinearLayout.getChildAt(mMainLinearLayout.indexOfChild(mCountDownTimerRow) + 1);
                if (row != null && row == mCountDownTimePickerRow) {
                    mMainLinearLayout.removeView(mCountDownTimePickerRow);
                }
                else {
                    makeCountdownPickerRow(schedule);
                }
            }
        });

        mMainLinearLayout.addView(mCountDownTimerRow);
    }

    /**
     * Opens the picker at the stored time, converting seconds from midnight through the same
     * lenient Calendar trick as the time row.
     */
    private void makeTimePickerRow(final SchedulingSettings schedule) {
        Calendar calendar = Calendar.getInstance();
        ScheduleUtils.clearTimeCalendar(calendar);
        calendar.set(Calendar.SECOND, Math.round(schedule.scheduledTime));
        mTimePickerRow = new TimePicker(getActivity());
        // Calendar.HOUR is the 12-hour field (0 to 11), and AM_PM selects the half of the day.
        mTimePickerRow.setCurrentTime(calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE), calendar.get(Calendar.AM_PM));
        mTimePickerRow.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(View view, int hour, int minute, int second, int miliseconds, String am_pm) {
                schedule.scheduledTime = (float) hour;
                // Removing any pending refresh before posting a new one makes a burst of changes
                // produce a single label update 750 ms after the last change.
                mHandler.removeCallbacks(mDelayedTimeChangedNotifier);
                mHandler.postDelayed(mDelayedTimeChangedNotifier, 750);
            }
        });
        mMainLinearLayout.addView(mTimePickerRow, mMainLinearLayout.indexOfChild(mTimeRow) + 1);
    }

    /**
     * Builds a fresh start-date picker bound to the given schedule. It is inserted right after the
     * start row only when isInitializing is false.
     */
    private void makeStartDatePickerRow(final SchedulingSettings schedule, boolean isInitializing) {
        mStartDatePickerRow = new DatePicker(getActivity());
        mStartDatePickerRow.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(View view, int month, int date, String msg) {
                // The picker's month is stored unchanged as text, and the refresher later
                // subtracts 1 from it. The stored month is therefore read as 1-based.
                schedule.startMonth = "" + month;
                schedule.startDate = "" + date;
                mHandler.removeCallbacks(mDelayedStartDateChangedNotifier);
                mHandler.postDelayed(mDelayedStartDateChangedNotifier, 750);
            }
        });
        // The stored month is 1-based and is passed as stored. parseInt turns a
        // null or non-numeric field into 1.
        mStartDatePickerRow.setDate(parseInt(schedule.startMonth), parseInt(schedule.startDate));
        if (!isInitializing) {
            mMainLinearLayout.addView(mStartDatePickerRow, mMainLinearLayout.indexOfChild(mStartDateRow) + 1);
        }
    }

    /**
     * Counterpart of makeStartDatePickerRow for the end fields and end row.
     */
    private void makeEndDatePickerRow(final SchedulingSettings schedule, boolean isInitializing) {
        mEndDatePickerRow = new DatePicker(getActivity());
        mEndDatePickerRow.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(View view, int month, int date, String msg) {
                schedule.endMonth = "" + month;
                schedule.endDate = "" + date;
                mHandler.removeCallbacks(mDelayedEndDateChangedNotifier);
                mHandler.postDelayed(mDelayedEndDateChangedNotifier, 750);
            }
        });
        mEndDatePickerRow.setDate(parseInt(schedule.endMonth), parseInt(schedule.endDate));
        if (!isInitializing) {
            mMainLinearLayout.addView(mEndDatePickerRow, mMainLinearLayout.indexOfChild(mEndDateRow) + 1);
        }
    }

    /**
     * Builds a countdown picker over the parallel arrays and preselects the stored duration. If
     * nothing matches, no current value is set, and the picker keeps its own default.
     */
    private void makeCountdownPickerRow(final SchedulingSettings schedule) {
        mCountDownTimePickerRow = new ValuePicker(getActivity());
        mCountDownTimePickerRow.setValues(mTimeCountdownValues);
        mCountDownTimePickerRow.setStringValues(mTimeCountdownStringValues);
        if (schedule.scheduledTime == null) {
            schedule.scheduledTime = 0f;
        }
        Float duration = schedule.scheduledTime;

        for (int i = 0; i < mTimeCountdownValues.length; i++) {
            int scheduledDuration = Math.round(duration);
            if (scheduledDuration == mTimeCountdownValues[i]) {
                mCountDownTimePickerRow.setCurrentValue(mTimeCountdownValues[i]);
                break;
            }
        }

        // Each change writes the new duration at once, while only the label refresh is delayed.
        mCountDownTimePickerRow.setOnValueChangedListener(new ValuePicker.OnValueChangedListener() {

            @Override
            public void onValueChanged(View view, int newValue, String label) {
                schedule.scheduledTime = (float) newValue;
                mHandler.removeCallbacks(mDelayedDurationChangedNotifier);
                mHandler.postDelayed(mDelayedDurationChangedNotifier, 750);
            }
        });

        mMainLinearLayout.addView(mCountDownTimePickerRow, mMainLinearLayout.indexOfChild(mCountDownTimerRow) + 1);
    }

    /**
     * Same as the countdown picker, but for the offset arrays and the offset row.
     */
    private void makeTimeOffsetPickerRow(final SchedulingSettings schedule) {
        mTimeOffsetPickerRow = new ValuePicker(getActivity());
        mTimeOffsetPickerRow.setValues(mTimeOffsetValues);
        mTimeOffsetPickerRow.setStringValues(mTimeOffsetStringValues);
        if (schedule.scheduledTime == null) {
            schedule.scheduledTime = 0f;
        }
        Float duration = schedule.scheduledTime;

        for (int i = 0; i < mTimeOffsetValues.length; i++) {
            int scheduledDuration = Math.round(duration);
            if (scheduledDuration == mTimeOffsetValues[i]) {
                mTimeOffsetPickerRow.setCurrentValue(mTimeOffsetValues[i]);
                break;
            }
        }

        mTimeOffsetPickerRow.setOnValueChangedListener(new ValuePicker.OnValueChangedListener() {

            @Override
            public void onValueChanged(View view, int newValue, String label) {
                schedule.scheduledTime = (float) newValue;
                mHandler.removeCallbacks(mDelayedTimeOffsetChangedNotifier);
                mHandler.postDelayed(mDelayedTimeOffsetChangedNotifier, 750);
            }
        });

        mMainLinearLayout.addView(mTimeOffsetPickerRow, mMainLinearLayout.indexOfChild(mTimeOffsetRow) + 1);
    }

    /**
     * An out-of-range number such as "13" is returned as is. Only parse failures fall back to the
     * default.
     */
    private static int parseInt(String date) {
        int value = 1;
        try {
            value = Integer.parseInt(date);
        }
        catch (Exception ex) {
        }
        return value;
    }

    /**
     * Called when a schedule type is selected
     * @param type the selected schedule type
     */
    public void setScheduleTypeSelected(String type) {
        // Choosing the current type does nothing. Any other type clears every row and rebuilds the
        // list for the new type.
        if (!TextUtils.equals(getCurrentScheduleState().type, type)) {
            getCurrentScheduleState().type = type;
            // Clearing every child first lets makeRows re-add the cached row views, which can only
            // be added while they have no parent.
            mMainLinearLayout.removeAllViews();
            makeRows();
        }
    }

    /**
     * Stores the new day flags, refreshes the days row in place, and returns whether the schedule
     * can now be saved.
     */
    public boolean setWeekdaysSelected(List<Boolean> scheduledDays) {
        getCurrentScheduleState().scheduledDays = scheduledDays;
        makeDaysRow(getCurrentScheduleState(), true);
        return isScheduleValidForSaving();
    }

    /**
     * Stores the chosen reference and refreshes the existing celestial row without adding it
     * again.
     */
    public void setCelestialReference(String celestialReference) {
        getCurrentScheduleState().celestialReference = celestialReference;
        makeCelestialReferenceRow(getCurrentScheduleState(), true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
