/*
 * Keeps an EntryFilter for the video history filter screen and changes it as the user works the
 * date range picker, the start and end time pickers and the click targets. The start and end are
 * each stored as one ISO date-time string. A date change keeps the stored time of day, and a time
 * change keeps the stored date. Reading startMonthDayYear or endMonthDayYear fills an empty bound
 * with a default and writes it back into the filter, so several getters change state. All view
 * updates go through executeOnView.
 */
package com.selrono.controlapp.services.entry

import android.os.Bundle
import android.view.View
import com.selrono.controlapp.pro.R
import com.selrono.controlapp.view.DateRangePicker
import com.selrono.controlapp.view.TimePicker
import com.selrono.elements.presenters.PushRequest
import com.selrono.uielements.SavantToolbar
import com.selrono.utils.DateTimeUtils
import java.util.ArrayList
import org.joda.time.Years
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

class EntryVideoHistoryFilterPresenter : EntryFragmentPresenter<EntryVideoHistoryFilterFragment>(), DateRangePicker.OnDateChangedListener, View.OnClickListener, TimePicker.OnTimeChangedListener {
    /**
     * This is a 12-hour pattern with an AM/PM marker, so 14:05 prints as "02:05 PM". onTimeChanged
     * parses picker strings with the same pattern, so those strings must match it.
     */
    private val timeFormatter: DateTimeFormatter = DateTimeFormat.forPattern("hh:mm a")
    lateinit var filter: EntryFilter
    /**
     * The setter clears and refills the filter's existing list instead of replacing it, so the
     * filter keeps the same list instance.
     */
    var selectedEventTypes: ArrayList<String>
        get() = this.filter.eventTypes
        set(value) {
            this.filter.eventTypes.clear()
            this.filter.eventTypes.addAll(value)
        }

    override fun onCreate(savedState: Bundle?, isRestoring: Boolean) {
        super.onCreate(savedState, isRestoring)
        // A new EntryFilter is used when there are no arguments or no "filter" entry. Because
        // filter is lateinit, any member that reads it before this runs throws.
        this.filter = arguments?.getParcelable("filter") ?: EntryFilter()
    }

    /**
     * Takes the date from startMonthDayYear and the hour, minute and second from the stored start,
     * then formats the result. A stored 09:30 gives "09:30 AM".
     */
    val startTime: String
        get() {
            val startDateTimeList = startMonthDayYear
            val month = startDateTimeList[0]
            val day = startDateTimeList[1]
            val year = startDateTimeList[2]
            return if (this.filter.isoStartDateTime.isEmpty()) {
                this.timeFormatter.print(DateTimeUtils.getDateTimeAtBeginningOfDayForSpecificDate(month, day, year))
            } else {
                val startDateTime = org.joda.time.DateTime(this.filter.isoStartDateTime)
                val hourOfDay = startDateTime.hourOfDay
                val minuteOfHour = startDateTime.minuteOfHour
                val secondOfMinute = startDateTime.secondOfMinute
                this.timeFormatter.print(org.joda.time.DateTime(year, month, day, hourOfDay, minuteOfHour, secondOfMinute))
            }
        }

    /**
     * Works like startTime but reads the end bound, which defaults to the end of the current day.
     */
    val endTime: String
        get() {
            val endDateTimeList = endMonthDayYear
            val month = endDateTimeList[0]
            val day = endDateTimeList[1]
            val year = endDateTimeList[2]
            return if (this.filter.isoEndDateTime.isEmpty()) {
                this.timeFormatter.print(DateTimeUtils.getDateTimeAtEndOfDayForSpecificDate(month, day, year))
            } else {
                val endDateTime = org.joda.time.DateTime(this.filter.isoEndDateTime)
                val hourOfDay = endDateTime.hourOfDay
                val minuteOfHour = endDateTime.minuteOfHour
                val secondOfMinute = endDateTime.secondOfMinute
                this.timeFormatter.print(org.joda.time.DateTime(year, month, day, hourOfDay, minuteOfHour, secondOfMinute))
            }
        }

    /**
     * Only the LEFT toolbar button is handled, and it acts as a back press on the host activity.
     */
    override fun onToolbarItemClicked(view: View, buttonType: SavantToolbar.ButtonType) {
        super.onToolbarItemClicked(view, buttonType)
        when (buttonType) {
            SavantToolbar.ButtonType.LEFT -> executeOnView {
                it.activity?.onBackPressed()
            }
            else -> {
            }
        }
    }

    /**
     * If a start is already stored, only its year, month and day are replaced, so the time of day
     * is kept. Otherwise the new start is the beginning of the chosen day.
     */
    override fun onStartDateChanged(view: View?, month: Int, day: Int, year: Int, date: String) {
        val startDateTime = if (this.filter.isoStartDateTime.isEmpty()) {
            DateTimeUtils.getDateTimeAtBeginningOfDayForSpecificDate(month, day, year)
        } else {
            org.joda.time.DateTime(this.filter.isoStartDateTime).withYear(year).withMonthOfYear(month).withDayOfMonth(day)
        }
        this.filter.isoStartDateTime = startDateTime.toString()
    }

    /**
     * Works like the start case, except that a missing end becomes the end of the chosen day.
     */
    override fun onEndDateChanged(view: View?, month: Int, day: Int, year: Int, date: String) {
        val endDateTime = if (this.filter.isoEndDateTime.isEmpty()) {
            DateTimeUtils.getDateTimeAtEndOfDayForSpecificDate(month, day, year)
        } else {
            org.joda.time.DateTime(this.filter.isoEndDateTime).withYear(year).withMonthOfYear(month).withDayOfMonth(day)
        }
        this.filter.isoEndDateTime = endDateTime.toString()
    }

    /**
     * Returns the date as [month, day, year], and callers index it in that order. When no start is
     * stored, the start defaults to totalYearRange years ago, and that value is saved into the
     * filter.
     */
    val startMonthDayYear: List<Int>
        get() {
            val intMonth: Int
            val day: Int
            val intYear: Int
            if (this.filter.isoStartDateTime.isNotEmpty()) {
                val startDateTime = org.joda.time.DateTime(this.filter.isoStartDateTime)
                intMonth = startDateTime.monthOfYear
                day = startDateTime.dayOfMonth
                intYear = startDateTime.year
            } else {
                val startDateTime = DateTimeUtils.getDateTimeFromYearsAgo(this.totalYearRange.years, true)
                intMonth = startDateTime.monthOfYear
                day = startDateTime.dayOfMonth
                intYear = startDateTime.year
                this.filter.isoStartDateTime = startDateTime.toString()
            }
            return listOf(intMonth, day, intYear)
        }

    /**
     * When no end is stored, the end defaults to the end of the current day, and that value is
     * saved into the filter.
     */
    val endMonthDayYear: List<Int>
        get() {
            val intMonth: Int
            val day: Int
            val intYear: Int
            if (this.filter.isoEndDateTime.isNotEmpty()) {
                val endDateTime = org.joda.time.DateTime(this.filter.isoEndDateTime)
                intMonth = endDateTime.monthOfYear
                day = endDateTime.dayOfMonth
                intYear = endDateTime.year
            } else {
                val endDateTime = DateTimeUtils.getDateTimeAtEndOfCurrentDay()
                intMonth = endDateTime.monthOfYear
                day = endDateTime.dayOfMonth
                intYear = endDateTime.year
                this.filter.isoEndDateTime = endDateTime.toString()
            }
            return listOf(intMonth, day, intYear)
        }

    val totalYearRange: Years
        get() = Years.ONE

    /**
     * Opens EventTypePickerFragment on the back stack with the selected ids, so a back press
     * returns to this screen. The host is set as the target fragment with request code 1. Nothing
     * happens if the host has no activity.
     */
    private fun selectEventType() {
        executeOnView { host ->
            host.activity?.also {
                val bundle = Bundle()
                // Pass a copy so the picker does not modify the filter's list directly
                val typeIds = ArrayList(selectedEventTypes)
                bundle.putStringArrayList("selected_event_type_ids", typeIds)
                val fragment = EventTypePickerFragment()
                fragment.arguments = bundle
                val pushRequest = PushRequest.create()
                pushRequest.addToBackStack()
                pushRequest.animateTransition(true, true)
                pushRequest.setFragment(fragment)
                fragment.setTargetFragment(host, 1)
                pushFragment(pushRequest.build())
            }
        }
    }

    /**
     * Sends each click to an action by view id, and ignores unknown or null views. The
     * locked-clips tap flips filter.protected and mirrors the new value to the view.
     */
    override fun onClick(v: View?) {
        executeOnView { host ->
            when (v?.id) {
                R.id.event_type -> selectEventType()
                R.id.start_time -> {
                    host.toggleStartTimePickerVisibility()
                }
                R.id.end_time -> {
                    host.toggleEndTimePickerVisibility()
                }
                R.id.all_day -> {
                    toggleAllDay()
                }
                R.id.locked_clips_only -> {
                    this.filter.protected = !this.filter.protected
                    host.setLockedClipsOnly(this.filter.protected)
                }
            }
        }
    }

    /**
     * Turning all-day on resets the start to the beginning of its stored day and the end to the
     * end of its stored day. The time handlers also update the time labels. Reading
     * startMonthDayYear and endMonthDayYear first makes sure both ISO strings are filled before
     * they are parsed. Turning all-day off leaves both times unchanged.
     */
    private fun toggleAllDay() {
        executeOnView { host ->
            this.filter.allDay = !this.filter.allDay
            if (this.filter.allDay) {
                val startDateTimeList = startMonthDayYear
                val startDateTime = DateTimeUtils.getDateTimeAtBeginningOfDayForSpecificDate(startDateTimeList[0], startDateTimeList[1], startDateTimeList[2])
                val startTime = this.timeFormatter.print(startDateTime)
                onStartTimeChanged(startTime, startDateTime.hourOfDay, startDateTime.minuteOfHour)
                val endDateTimeList = endMonthDayYear
                val endDateTime = DateTimeUtils.getDateTimeAtEndOfDayForSpecificDate(endDateTimeList[0], endDateTimeList[1], endDateTimeList[2])
                val endTime = this.timeFormatter.print(endDateTime)
                onEndTimeChanged(endTime, endDateTime.hourOfDay, endDateTime.minuteOfHour)
            }
            host.setAllDayChecked(this.filter.allDay)
        }
    }

    /**
     * The numeric hour, minute and ampm arguments are not used. The time is parsed again from
     * timeString, so a string that does not match the pattern makes parseDateTime throw. A null
     * string is ignored.
     */
    override fun onTimeChanged(view: View?, seconds: Int, hour: Int, minute: Int, ampm: Int, timeString: String?) {
        timeString?.also { inputTime ->
            val dateTime = this.timeFormatter.parseDateTime(inputTime)
            when (view?.id) {
                R.id.time_picker_start -> {
                    onStartTimeChanged(inputTime, dateTime.hourOfDay, dateTime.minuteOfHour)
                }
                R.id.time_picker_end -> {
                    onEndTimeChanged(inputTime, dateTime.hourOfDay, dateTime.minuteOfHour)
                }
            }
        }
    }

    /**
     * Expects isoStartDateTime to already hold a parseable value. Only the hour and minute are
     * replaced, so the stored seconds and milliseconds stay as they were.
     */
    private fun onStartTimeChanged(timeString: String, hourOfDay: Int, minuteOfHour: Int) {
        val startDateTime = org.joda.time.DateTime(this.filter.isoStartDateTime)
        this.filter.isoStartDateTime = startDateTime.withHourOfDay(hourOfDay).withMinuteOfHour(minuteOfHour).toString()
        executeOnView {
            it.setStartTime(timeString)
        }
    }

    /**
     * Has the same precondition as the start handler, but for isoEndDateTime. Only the hour and
     * minute are replaced, and then the end label is updated.
     */
    private fun onEndTimeChanged(timeString: String, hourOfDay: Int, minuteOfHour: Int) {
        val endDateTime = org.joda.time.DateTime(this.filter.isoEndDateTime)
        this.filter.isoEndDateTime = endDateTime.withHourOfDay(hourOfDay).withMinuteOfHour(minuteOfHour).toString()
        executeOnView {
            it.setEndTime(timeString)
        }
    }
}
