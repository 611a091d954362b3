/*
 * Turns chart x values, stored as seconds from zeroMillis, into axis labels. Hour and day spans go
 * through MinuteFormatter, which prints NOW, NOON, a date at midnight, an hour on the hour, or
 * h:mm. Longer spans are rounded to the nearest day and go through DayFormatter, which prints
 * TODAY, the year on January 1, the month name on the 1st, or M/d. The helpers are inner classes
 * so they can read context for string resources.
 */
package com.selrono.controlapp.dev.energy.charts.formatters

import android.content.Context
import com.github.mikephil.charting.formatter.ValueFormatter
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.charts.toNearestDay
import com.selrono.controlapp.dev.energy.model.EnergyTimeUnits
import com.selrono.controlapp.dev.energy.utils.EnergyDateUtils
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

class EnergyXAxisFormatter(private val context: Context) : ValueFormatter() {
    var zeroMillis = DateTime(DateTimeZone.UTC).millis
    var units = EnergyTimeUnits.MONTH

    private val minuteFormatter = MinuteFormatter()
    private val dayFormatter = DayFormatter()

    override fun getFormattedValue(value: Float): String {
        val date = EnergyDateUtils.relativeSecondsToDateTime(value, zeroMillis)

        return when (units) {
            EnergyTimeUnits.HOUR, EnergyTimeUnits.DAY -> minuteFormatter.getFormattedValue(date)
            EnergyTimeUnits.WEEK, EnergyTimeUnits.MONTH, EnergyTimeUnits.YEAR -> {
                // Rounding first means a tick at 23:50 is labelled with the following day rather
                // than the day it falls on.
                dayFormatter.getFormattedValue(date.toNearestDay())
            }
        }
    }

    private inner class MinuteFormatter {
        private val minuteFormatter = DateTimeFormat.forPattern("h:mm")
        private val hourFormatter = DateTimeFormat.forPattern("h a")
        private val dayFormatter = DateTimeFormat.forPattern("M/d")

        fun getFormattedValue(date: DateTime): String {
            // Both sides are cut to the minute, so any label within the current minute reads NOW.
            val now = DateTime().withSecondOfMinute(0).withMillisOfSecond(0)
            return if (date.withSecondOfMinute(0).withMillisOfSecond(0) == now) {
                context.getString(R.string.now).toUpperCase(Locale.getDefault())
            } else if (date.minuteOfHour == date.minuteOfHour().minimumValue) {
                // Midnight shows the date, such as 3/14. Noon shows NOON, and any other hour shows
                // text like 3 PM.
                when (date.hourOfDay) {
                    0 -> dayFormatter.print(date)
                    12 -> context.getString(R.string.noon).toUpperCase(Locale.getDefault())
                    else -> hourFormatter.print(date)
                }
            } else {
                // Off-hour labels show minutes, for example 3:15.
                minuteFormatter.print(date)
            }
        }
    }

    private inner class DayFormatter {
        private val dayFormatter = DateTimeFormat.forPattern("M/d")
        private val monthFormatter = DateTimeFormat.forPattern("MMM")

        fun getFormattedValue(date: DateTime): String {
            val now = DateTime()
            // The same calendar day is matched by year and day-of-year, not by elapsed time.
            return if (now.year == date.year && now.dayOfYear == date.dayOfYear) {
                context.getString(R.string.today).toUpperCase(Locale.getDefault())
            } else {
                // The minimum day of the month is 1, so this is the first of a month.
                if (date.dayOfMonth == date.dayOfMonth().minimumValue) {
                    if (date.monthOfYear == date.monthOfYear().minimumValue) {
                        // Jan 1 2010
                        date.year.toString()
                    } else {
                        // Feb 1
                        // Mar 1
                        monthFormatter.print(date).toUpperCase(Locale.getDefault())
                    }
                } else {
                    // 1/2
                    // 2/22
                    // 11/15
                    dayFormatter.print(date)
                }

            }
        }
    }
}
