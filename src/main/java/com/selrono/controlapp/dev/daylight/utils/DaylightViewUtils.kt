/*
 * Turns daylight schedule values into display text: resource ids for celestial references, a
 * one-unit offset such as "-15 minutes", a 12-hour clock time, and a two-line summary that chooses
 * clock or offset formatting by schedule type. All inputs are in seconds; clock times count from
 * midnight and celestial times are signed offsets.
 */
package com.selrono.controlapp.dev.daylight.utils

import android.content.Context
import androidx.annotation.StringRes
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.daylight.model.CelestialReference
import com.selrono.controlapp.dev.daylight.model.DaylightSchedule
import com.selrono.controlapp.dev.daylight.model.DaylightScheduleType
import java.util.concurrent.TimeUnit

object DaylightViewUtils {

    /**
     * Returns a string resource id rather than text, and the same mapping is repeated inline in
     * generateScheduleSummaryText.
     */
    @StringRes
    fun getCelestialReferenceName(celestialReference: CelestialReference): Int{
        return when(celestialReference){
            CelestialReference.DAWN -> R.string.celestial_reference_dawn
            CelestialReference.SUNRISE -> R.string.celestial_reference_sunrise
            CelestialReference.SUNSET -> R.string.celestial_reference_sunset
            CelestialReference.DUSK -> R.string.celestial_reference_dusk
        }
    }

    /**
     * Generated a time offset string for a given daylight schedule offset
     */
    fun generateTimeOffSetString(scheduledTime: Int, context: Context): String {
        // toHours and toMinutes truncate toward zero, so whole hours win and leftover minutes are
        // dropped: 5400 gives 1 with the singular hour word, while -900 gives hours 0 and minutes
        // -15.
        val hours = TimeUnit.SECONDS.toHours(scheduledTime.toLong())
        val minutes = TimeUnit.SECONDS.toMinutes(scheduledTime.toLong())

        return when {
            hours != 0L -> {
                when {
                    // The sign stays in the number, so -1 also takes the singular word.
                    hours == 1L || hours == -1L -> "$hours ${context.getString(R.string.hour)}"
                    else -> "$hours ${context.getString(R.string.hours)}"
                }
            }
            hours == 0L && minutes == 0L -> context.getString(R.string.none)
            else -> {
                when {
                    minutes == 1L || minutes == -1L -> "$minutes ${context.getString(R.string.minute)}"
                    else -> "$minutes ${context.getString(R.string.minutes)}"
                }
            }
        }
    }

    /**
     * Generates the time duration string of the time in hours and min AM or PM
     *
     * ex. 5:30 PM
     */
    fun generateTimeDurationString(scheduledTime: Int): String {
        // Hours come from the total minutes: 63000 seconds is 1050 minutes, which gives hours 17
        // and minutes 30 and prints as 5:30 PM; an hour of 12 stays 12 and counts as PM.
        val minutes = TimeUnit.SECONDS.toMinutes(scheduledTime.toLong())
        var hours = minutes / 60
        var minOfHrs = minutes % 60

        var timePeriod = TimePeriod.AM
        if (hours >= 12){
            if (hours > 12) {
                hours -= 12
            }
            timePeriod = TimePeriod.PM
        }

        val minutesString = when {
            // Pads single-digit minutes, so 9 prints as 09.
            minOfHrs < 10 -> "0$minOfHrs"
            else -> minOfHrs.toString()
        }
        return "$hours:$minutesString ${timePeriod.key}"

    }

    /**
     * This function will generate the schedule summary string for the daylight schedule
     *
     * ex. Sunset -30 mins
     * 5:30 PM
     */
    fun generateScheduleSummaryText(schedule: DaylightSchedule, context: Context) : String{
        return when(schedule.scheduleType){
            DaylightScheduleType.AT_TIME -> {
                generateTimeDurationString(schedule.scheduleTime)
            }
            DaylightScheduleType.CELESTIAL -> {
                val referencePoint = when(schedule.celestialReference){
                    CelestialReference.DAWN -> context.getString(R.string.celestial_reference_dawn)
                    CelestialReference.SUNRISE ->  context.getString(R.string.celestial_reference_sunrise)
                    CelestialReference.SUNSET ->  context.getString(R.string.celestial_reference_sunset)
                    CelestialReference.DUSK ->  context.getString(R.string.celestial_reference_dusk)
                }

                val hrs = TimeUnit.SECONDS.toHours(schedule.scheduleTime.toLong())
                val mins = TimeUnit.SECONDS.toMinutes(schedule.scheduleTime.toLong())

                // Only one unit is shown, so a nonzero hour count hides the minutes and 5400
                // seconds shows one hour. Positive values get an explicit plus because negative
                // numbers already print their minus, and a zero offset leaves the second line
                // empty after the newline.
                val scheduleOffsetString = if(hrs == 0L){
                    if(mins == 0L){
                        ""
                    }else{
                        var timeString = context.getString(R.string.mins, mins)
                        if(mins > 0){
                            timeString = "+$timeString"
                        }
                        timeString
                    }
                }else{
                    var timeString = context.getString(R.string.hrs, hrs)
                    if(hrs > 0){
                        timeString = "+$timeString"
                    }
                    timeString
                }
                "$referencePoint\n$scheduleOffsetString"
            }
        }
    }
}
