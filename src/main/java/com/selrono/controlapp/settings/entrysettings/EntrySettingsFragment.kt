/*
 * Shows and edits entry settings: the chime volume, a do-not-disturb toggle, and an optional
 * schedule made of days plus a start and end time. onCreate subscribes to slices of the view model
 * state and pushes each one into the views. onViewCreated wires clicks, the seek bar and the time
 * pickers back into the view model setters, so a row changes only when the updated state comes
 * back through a subscription. Days are picked on a separate pushed screen, and its result returns
 * through onScreenResult into setDays.
 */
package com.selrono.controlapp.settings.entrysettings

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.daylight.days.DaySelectionResults
import com.selrono.controlapp.dev.daylight.days.DaysSelectionArgs
import com.selrono.controlapp.dev.daylight.days.DaysSelectionFragment
import com.selrono.controlapp.dev.daylight.utils.DateUtils
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.nav.screen
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.views.ThrottledSeekBarListener
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_entry_settings.*
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class EntrySettingsFragment : BaseFragment() {

    private val viewModel: EntrySettingsViewModel by viewModel()
    /**
     * Uses a 12-hour clock with an AM/PM marker, so setNextDayLabel expects state strings shaped
     * like "09:30 PM".
     */
    private val dateFormatter = DateTimeFormat.forPattern("hh:mm a")

    /**
     * Forwards each throttled progress value to setVolume. Its interacting flag is also read by
     * the volume subscription below.
     */
    private val volumeListener = ThrottledSeekBarListener(this) {
        viewModel.setVolume(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel.selectSubscribe(EntrySettingsViewState::toneVolume) {
            // While the user is dragging, the echoed volume state is not written back, so the
            // thumb is not pulled out from under the finger.
            if (!volumeListener.interacting) {
                chimeVolumeSeekBar.progress = it
            }
        }

        viewModel.selectSubscribe(EntrySettingsViewState::hasSchedule, EntrySettingsViewState::doNotDisturb) { hasSchedule, doNotDisturb ->
            doNotDisturbListItem.isChecked = doNotDisturb
            // The schedule toggle row appears only while do-not-disturb is on.
            scheduleListItem.visibility = if (doNotDisturb) View.VISIBLE else View.GONE
            scheduleListItem.isChecked = hasSchedule

            // The schedule detail rows need both flags. For example, hasSchedule true with
            // doNotDisturb false hides them but keeps hasSchedule in state.
            updateScheduleVisibility(hasSchedule && doNotDisturb)
        }

        viewModel.selectSubscribe(EntrySettingsViewState::days) {
            daysListItem.setRightText(DateUtils.formatDateString(it, requireContext()))
        }

        viewModel.selectSubscribe(EntrySettingsViewState::startTime, ::setStartTime)
        viewModel.selectSubscribe(EntrySettingsViewState::endTime, ::setEndTime)

        // This combined subscription recomputes the day label whenever either time changes.
        viewModel.selectSubscribe(EntrySettingsViewState::startTime, EntrySettingsViewState::endTime, ::setNextDayLabel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_entry_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar.withLeftIcon(R.drawable.ic_left_48, true)
        toolbar.withTitle(R.string.entry_settings)
        toolbar.setListener { _, _ -> nav.goBack() }

        chimeVolumeSeekBar.setOnSeekBarChangeListener(volumeListener)

        doNotDisturbListItem.setOnClickListener {
            // The click sends the inverse of the current check state. The check mark itself
            // changes only when the state echoes back through the subscription in onCreate.
            viewModel.setDoNotDisturb(!doNotDisturbListItem.isChecked)
        }
        // The compound button is disabled, so clicking the row is the only way to toggle it.
        doNotDisturbListItem.setCompoundButtonEnabled(false)

        scheduleListItem.setOnClickListener {
            viewModel.setHasSchedule(!scheduleListItem.isChecked)
        }
        scheduleListItem.setCompoundButtonEnabled(false)

        daysListItem.setOnClickListener { selectScheduleDays() }

        startTimeListItem.setOnClickListener {
            // Picker visibility is local view state and is never stored in the view model.
            startTimePicker.visibility = if (startTimePicker.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        endTimeListItem.setOnClickListener {
            endTimePicker.visibility = if (endTimePicker.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }

        startTimePicker.setListener(viewModel::setStartTime)
        endTimePicker.setListener(viewModel::setEndTime)

        pinnedButtonContainer.visibility = View.VISIBLE
        positiveButton.text = getString(R.string.done)
        positiveButton.setOnClickListener {
            nav.goBack()
        }

        negativeButton.visibility = View.GONE
    }

    private fun updateScheduleVisibility(visible: Boolean) {
        daysListItem.visibility = if (visible) View.VISIBLE else View.GONE
        startTimeListItem.visibility = if (visible) View.VISIBLE else View.GONE
        startTimePickerDivider.visibility = if (visible) View.VISIBLE else View.GONE
        endTimeListItem.visibility = if (visible) View.VISIBLE else View.GONE
        endTimePickerDivider.visibility = if (visible) View.VISIBLE else View.GONE

        // Hiding the schedule also collapses any open picker, so the pickers stay closed when the
        // rows reappear until they are tapped again.
        if (!visible) {
            startTimePicker.visibility = View.GONE
            endTimePicker.visibility = View.GONE
        }
    }

    private fun setStartTime(time: String) {
        startTimeListItem.setRightText(time)

        // A picker that is being scrolled produces its own time updates, so the echoed state is
        // not pushed back into it mid-scroll.
        if (!startTimePicker.isScrolling) {
            // The time string is split into hour, minute and period parts, which are passed to
            // setTime.
            val (hour, minute, period) = DateUtils.parseTimeString(time)
            startTimePicker.setTime(hour, minute, period)
        }
    }

    private fun setEndTime(time: String) {
        endTimeListItem.setRightText(time)

        if (!endTimePicker.isScrolling) {
            val (hour, minute, period) = DateUtils.parseTimeString(time)
            endTimePicker.setTime(hour, minute, period)
        }
    }

    private fun setNextDayLabel(startTime: String, endTime: String) {
        val start = DateTime.parse(startTime, dateFormatter)
        val end = DateTime.parse(endTime, dateFormatter)

        // Both times are parsed with no date, so only the clock times are compared. For example,
        // start 10:00 PM and end 06:00 AM gives 22:00, which is not before 06:00, so the label
        // reads next day. Equal times also take the next-day branch.
        if (start.isBefore(end)) {
            endTimeListItem.setSubTitle(requireContext().getString(R.string.same_day))
        } else {
            endTimeListItem.setSubTitle(requireContext().getString(R.string.next_day))
        }
    }

    private fun selectScheduleDays() {
        // A snapshot of the current days is passed in so the selection screen opens with them
        // preselected.
        val days = withState(viewModel) { it.days }

        nav.pushScreenForResult(this@EntrySettingsFragment, DaysSelectionFragment::class.java.screen {
            setActivity(BaseFragmentSlidingActivity::class.java)
            setArguments(DaysSelectionArgs(
                    title = getString(R.string.entry_settings),
                    selectedDays = days
            ))
        })
    }

    override fun onScreenResult(requestCode: Int, result: Parcelable) {
        super.onScreenResult(requestCode, result)

        // The request code is not checked, and results of any other type are ignored.
        if (result is DaySelectionResults) {
            viewModel.setDays(result.selectedDays)
        }
    }
}
