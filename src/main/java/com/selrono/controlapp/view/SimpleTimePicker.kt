/*
 * A three-wheel 12-hour time picker: hours 1–12, minutes, and AM/PM, each shown as text through
 * index-based NumberPickers. setTime turns a time into wheel indices, and notifyTimeChanged turns
 * the indices back into an hour, minute and TimePeriod for the listener. Each wheel's scroll state
 * is tracked separately so isScrolling can report whether any wheel is still moving.
 */
package com.selrono.controlapp.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.NumberPicker
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.daylight.utils.TimePeriod
import kotlinx.android.synthetic.main.layout_time_picker.view.*

class SimpleTimePicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): LinearLayout(context, attrs, defStyleAttr) {

    // Receives hour 1–12, minute 0–59 and the period; null means changes are not reported.
    private var listener: ((Int, Int, TimePeriod) -> Unit)? = null

    private var isHoursScrolling = false
    private var isMinutesScrolling = false
    private var isPeriodScrolling = false

    // True while any wheel is not idle.
    val isScrolling: Boolean
        get() { return isHoursScrolling || isMinutesScrolling || isPeriodScrolling }

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.layout_time_picker, this)

        // With state saving off, the view hierarchy does not restore the wheel values, so they
        // come only from setTime or the user.
        hoursPicker.isSaveEnabled = false
        hoursPicker.isSaveFromParentEnabled = false
        minutesPicker.isSaveEnabled = false
        minutesPicker.isSaveFromParentEnabled = false
        periodPicker.isSaveEnabled = false
        periodPicker.isSaveFromParentEnabled = false

        hoursPicker.minValue = 0
        hoursPicker.maxValue = HOURS.size - 1
        hoursPicker.displayedValues = HOURS
        hoursPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            notifyTimeChanged()
        }

        minutesPicker.minValue = 0
        minutesPicker.maxValue = MINUTES.size - 1
        minutesPicker.displayedValues = MINUTES
        minutesPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            notifyTimeChanged()
        }

        periodPicker.minValue = 0
        periodPicker.maxValue = periodItems.size - 1
        periodPicker.displayedValues = periodItems
        periodPicker.setOnValueChangedListener { _, _, _ ->
            notifyTimeChanged()
        }

        // Scroll state 0 is the idle state, so any other state counts as scrolling.
        hoursPicker.setOnScrollListener { picker, newState ->
            isHoursScrolling = newState != 0

        }

        minutesPicker.setOnScrollListener { picker, newState ->
          isMinutesScrolling = newState != 0
        }

        periodPicker.setOnScrollListener { picker, newState ->
           isPeriodScrolling = newState != 0
        }
    }

    fun setListener(listener: ((Int, Int, TimePeriod) -> Unit)?){
        this.listener = listener
    }

    // Out-of-range input is clamped rather than rejected. For example, setTime(7, 0, PM) gives
    // minute index 59 (the trailing "00"), period index 1 and hour index 6. An hour of 0 or 13
    // becomes 1 or 12.
    fun setTime(hour: Int, minute: Int, period: TimePeriod){
        val constrainedHour = hour.coerceIn(1, 12)
        val constrainedMinute = minute.coerceIn(0,59)
        if (constrainedMinute == 0){
            minutesPicker.value = MINUTES.size - 1
        }
        else minutesPicker.value = constrainedMinute - 1

        periodPicker.value = if (period == TimePeriod.AM) 0 else 1
        hoursPicker.value = constrainedHour - 1
    }


    // Indices are shifted back up by one. Minute index 59 gives 60, which is reported as 0, so
    // "00" round-trips as minute 0.
    private fun notifyTimeChanged(){
        val minute = minutesPicker.value + 1

        val hour = hoursPicker.value + 1
        val period = if (periodPicker.value == 0) TimePeriod.AM else TimePeriod.PM
        listener?.invoke(hour, if (minute == 60) 0 else minute, period)
    }

    companion object {
        /**
         * An hour index is the hour minus 1, because the list starts at 1.
         */
        private val HOURS = (1..12).map { it.toString()}.toTypedArray()
        // "00" is placed last so that a picker index maps to minute - 1
        private val MINUTES = ((1..59).map { if (it < 10) "0$it" else it.toString() } + "00").toTypedArray()
        private val periodItems = arrayOf("AM", "PM")
    }
}
