/*
 * Builds a video history filter screen: on creation it inflates the layout, wires the date range
 * picker, the all-day toggle, the start and end time rows with their pickers, the event type row
 * and the locked-clips toggle, seeds each from presenter state and registers the presenter as
 * their click, time or date listener. Public setters and toggle methods let the views be updated
 * afterwards. Leaving through back or the done button posts the presenter's filter to the target
 * fragment as an OK result, and the event type picker's result comes back through
 * onActivityResult.
 */
package com.selrono.controlapp.services.entry

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrono.controlapp.R
import com.selrono.controlapp.common.ToolbarFragment
import com.selrono.controlapp.interfaces.OnBackPressedListener
import com.selrono.controlapp.view.DateRangePicker
import com.selrono.controlapp.view.TimePicker
import com.selrono.controlapp.view.listitems.MultiTextListItemView
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView
import com.selrono.style.text.SavantFontButton
import nucleus5.factory.RequiresPresenter
import org.joda.time.Years
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RequiresPresenter(EntryVideoHistoryFilterPresenter::class)
class EntryVideoHistoryFilterFragment : ToolbarFragment<EntryVideoHistoryFilterPresenter>(), OnBackPressedListener {

    companion object {
        /**
         * Request code that onActivityResult matches; only this code together with RESULT_OK
         * updates the event type selection.
         */
        const val SELECT_EVENT_TYPE_CODE = 1
    }

    private lateinit var dateRangePicker: DateRangePicker

    private lateinit var rootView: View

    private lateinit var startTimeRow: MultiTextListItemView
    private lateinit var endTimeRow: MultiTextListItemView
    private lateinit var startTimePicker: TimePicker
    private lateinit var endTimePicker: TimePicker

    private lateinit var allDayRow: SelectableTextListItemView

    private lateinit var eventType: MultiTextListItemView

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.entry_video_history_filter, container, false)

        initDateRangePicker()
        initTimeRange()
        initEventTypes()
        initLockedClipsOnly()

        return rootView
    }

    private fun initLockedClipsOnly() {
        // Row clicks go to the presenter and the compound button is disabled; the checked state is
        // set through setLockedClipsOnly.
        rootView.findViewById<SelectableTextListItemView>(R.id.locked_clips_only).setOnClickListener(presenter)
        rootView.findViewById<SelectableTextListItemView>(R.id.locked_clips_only).setCompoundButtonEnabled(false)

        setLockedClipsOnly(presenter.filter.protected)
    }

    private fun initEventTypes() {
        eventType = rootView.findViewById(R.id.event_type)
        // The label text needs a Context, so if the fragment is detached the right text stays
        // unset.
        activity?.let {
            eventType.setRightText(EventTypePickerPresenter.getEventTypeText(it, presenter.selectedEventTypes))
        }
        eventType.setRightDrawable(R.drawable.ic_masterlist_arrow)
        eventType.setOnClickListener(presenter)
    }

    private fun initTimeRange() {
        allDayRow = rootView.findViewById(R.id.all_day)
        allDayRow.visibility = View.VISIBLE
        allDayRow.setCompoundButtonEnabled(false)
        allDayRow.setOnClickListener(presenter)

        startTimeRow = rootView.findViewById(R.id.start_time)
        startTimeRow.setOnClickListener(presenter)
        startTimePicker = rootView.findViewById(R.id.time_picker_start)
        startTimePicker.setOnTimeChangedListener(presenter)
        setStartTime(presenter.startTime)

        endTimeRow = rootView.findViewById(R.id.end_time)
        endTimeRow.setOnClickListener(presenter)
        endTimePicker = rootView.findViewById(R.id.time_picker_end)
        endTimePicker.setOnTimeChangedListener(presenter)
        setEndTime(presenter.endTime)

        // Must run after all four rows and pickers are assigned, because adjustAllDayUi touches
        // each of them; it also collapses both pickers whatever the layout declared.
        setAllDayChecked(presenter.filter.allDay)
    }

    private fun initDateRangePicker() {
        dateRangePicker = rootView.findViewById(R.id.date_range_picker)
        dateRangePicker.setOnDateChangedListener(presenter)
        setupDateRangePicker(presenter.startMonthDayYear, presenter.endMonthDayYear, presenter.totalYearRange)
    }

    /**
     * Each list is read at indexes 0, 1 and 2 in the order supplied and needs at least three
     * items; otherwise this throws IndexOutOfBoundsException.
     */
    private fun setupDateRangePicker(startDates: List<Int>, endDates: List<Int>, dateRange: Years) {
        dateRangePicker.setDatesAndRange(
            startDates[0],
            startDates[1],
            startDates[2],
            endDates[0],
            endDates[1],
            endDates[2],
            dateRange.years
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showLeftIcon(R.drawable.ic_left_48, true)
        showCenterText(presenter.alias, getString(R.string.video_history), false)
        setSlideDownEnabled(false)

        // The done button goes through the activity's back handling, so onBackPressed runs and
        // delivers the result.
        requireView().findViewById<SavantFontButton>(R.id.doneButton).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    // Hands the current filter back to the fragment that opened this one
    override fun onBackPressed(): Boolean {
        // The Intent only carries the "filter" extra; with no target fragment the result is
        // dropped, and returning false does not report the back press as consumed.
        val resultData = Intent(context, EntryVideoHistoryFilterFragment::class.java)
        resultData.putExtra("filter", presenter.filter)
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, resultData)

        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            Activity.RESULT_OK == resultCode && requestCode == SELECT_EVENT_TYPE_CODE -> {
                data?.let {
                    // A non-null Intent without this extra throws NullPointerException because of
                    // the !! assertion.
                    presenter.selectedEventTypes = data.getStringArrayListExtra("selected_event_type_ids")!!
                    activity?.let { activity ->
                        eventType.setRightText(EventTypePickerPresenter.getEventTypeText(activity, presenter.selectedEventTypes))
                    }
                }
            }
        }
    }

    fun toggleStartTimePickerVisibility() {
        // Opening one picker closes the other, while closing it leaves the other alone; for
        // example, with start visible and end gone, a toggle hides start and end stays gone.
        startTimePicker.visibility = if (startTimePicker.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        if (startTimePicker.visibility == View.VISIBLE) {
            endTimePicker.visibility = View.GONE
        }
    }

    fun toggleEndTimePickerVisibility() {
        // Mirror of the start toggle, so at most one picker is open after either call.
        endTimePicker.visibility = if (endTimePicker.visibility == View.VISIBLE) View.GONE  else View.VISIBLE
        if (endTimePicker.visibility == View.VISIBLE) {
            startTimePicker.visibility = View.GONE
        }
    }

    fun setAllDayChecked(checked: Boolean) {
        allDayRow.setChecked(checked)
        adjustAllDayUi()
    }

    /**
     * Unchecking shows the rows but keeps both pickers collapsed, so leaving all-day mode always
     * starts with the pickers closed.
     */
    private fun adjustAllDayUi() {
        if (allDayRow.isChecked) {
            startTimeRow.visibility = View.GONE
            startTimePicker.visibility = View.GONE
            endTimeRow.visibility = View.GONE
            endTimePicker.visibility = View.GONE
        } else {
            startTimeRow.visibility = View.VISIBLE
            startTimePicker.visibility = View.GONE
            endTimeRow.visibility = View.VISIBLE
            endTimePicker.visibility = View.GONE
        }
    }

    fun setLockedClipsOnly(locked: Boolean) {
        // Looked up on each call instead of being cached, so this also works before
        // initLockedClipsOnly runs.
        val lockedClipsOnly = rootView.findViewById<SelectableTextListItemView>(R.id.locked_clips_only)
        lockedClipsOnly.setChecked(locked)
    }

    fun setStartTime(time: String) {
        startTimeRow.setRightText(time)
        // Parses 12-hour English text, e.g. "02:30 PM" gives HOUR_OF_DAY 14, MINUTE 30 and AM_PM 1
        // (PM); text that does not match throws ParseException.
        val parser = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
        val c = Calendar.getInstance()
        c.time = parser.parse(time)
        startTimePicker.setCurrentTime(c[Calendar.HOUR_OF_DAY], c[Calendar.MINUTE], c[Calendar.AM_PM])
    }

    fun setEndTime(time: String) {
        endTimeRow.setRightText(time)
        // Same parsing as setStartTime, so "12:00 AM" gives HOUR_OF_DAY 0, MINUTE 0 and AM_PM 0
        // for the end picker.
        val parser = SimpleDateFormat("hh:mm a", Locale.ENGLISH)
        val c = Calendar.getInstance()
        c.time = parser.parse(time)
        endTimePicker.setCurrentTime(c[Calendar.HOUR_OF_DAY], c[Calendar.MINUTE], c[Calendar.AM_PM])
    }
}
