/*
 * Builds display text for a seven-entry day selection, where index 0 maps to Sunday through index
 * 6 to Saturday. It also converts between an hour, minute and TimePeriod and a string such as
 * "6:05 AM". The colon-and-space layout that formatTimeString writes is the one parseTimeString
 * splits on.
 */
package com.selrono.controlapp.dev.daylight.utils

import android.content.Context
import com.selrono.controlapp.R

object DateUtils {

    /**
     * Format date from List<Boolean> to a readable String
     */
    fun formatDateString(days: List<Boolean>, context: Context): String {
        val dateString = StringBuilder()
        // The named patterns are checked before the count and list forms. The branches that read
        // days by index need at least seven entries.
        val validDays = days.filter { it }
        if (validDays.size == 7) {
            dateString.append(context.getString(R.string.every_day))
        } else if (validDays.size == 5 && days[6].not() && days[0].not()) {
            dateString.append(context.getString(R.string.weekdays))
        } else if (validDays.size == 2 && days[6] && days[0]) {
            dateString.append(context.getString(R.string.weekends))
        } else if (validDays.size > 3) {
            dateString.append(validDays.size).append(" " + context.getString(R.string.days))
        } else if (validDays.isEmpty()) {
            dateString.append(context.getString(R.string.none))
        } else if (validDays.size <= 3) {
            val shortDays = mutableListOf<String>()
            // Counts selected days that directly follow another selected day. The scan does not
            // wrap, so Saturday and Sunday never count as adjacent.
            var dashCount = 0
            var hasFoundTimeChunk = false
            for (index in 0..6) {
                if (days[index]) {
                    val shortDay = when (index) {
                        0 -> context.getString(R.string.sunday)
                        1 -> context.getString(R.string.monday)
                        2 -> context.getString(R.string.tuesday)
                        3 -> context.getString(R.string.wednesday)
                        4 -> context.getString(R.string.thursday)
                        5 -> context.getString(R.string.friday)
                        else -> context.getString(R.string.saturday)
                    }
                    shortDays.add(shortDay)
                    if (hasFoundTimeChunk) {
                        ++dashCount
                    }
                    hasFoundTimeChunk = true
                } else {
                    hasFoundTimeChunk = false
                }
            }
            if (shortDays.size == 1) {
                dateString.append(shortDays[0])
            } else if (shortDays.size == 2) {
                // Two adjacent days are joined with " - ", and two separate days with ", ".
                if (dashCount == 1) {
                    dateString.append(shortDays[0]).append(" ").append("-").append(" ").append(shortDays[1])
                } else {
                    dateString.append(shortDays[0]).append(",").append(" ").append(shortDays[1])
                }
            } else {
                // Only three consecutive days reach dashCount 2 and show first - last. Monday,
                // Tuesday, Thursday gives 1 and is listed with commas.
                if (dashCount == 2) {
                    dateString.append(shortDays[0]).append(" ").append("-").append(" ").append(shortDays[2])
                } else {
                    dateString.append(shortDays[0]).append(",").append(" ").append(shortDays[1])
                        .append(",").append(" ").append(shortDays[2])
                }
            }
        }

        return dateString.toString()
    }

    /**
     * Format time from hour, minute and [TimePeriod] to String (ex. 6:00 AM)
     */
    fun formatTimeString(hour: Int, minute: Int, period: TimePeriod): String {
        // The hour is not padded and the minute is padded to two digits: hour 6, minute 5 and a
        // period whose key is AM give "6:05 AM".
        var timeString = ""
        timeString += "$hour:"
        if (minute < 10) {
            timeString += "0$minute"
        } else {
            timeString += minute
        }
        timeString += " ${period.key}"

        return timeString
    }

    /**
     * Parse time from String (ex. 6:00 AM) to Triple<Int, Int, TimePeriod>
     */
    fun parseTimeString(string: String): Triple<Int, Int, TimePeriod> {
        // A missing or non-numeric hour falls back to 12, and a missing minute to 0. The period is
        // the text after the first space, so "6:05 AM" gives (6, 5, TimePeriod.fromString("AM")).
        val hour = string.substringBefore(":").toIntOrNull() ?: 12
        val minute = string.substringAfter(":").substringBefore(" ").toIntOrNull() ?: 0
        val period = TimePeriod.fromString(string.substringAfter(" "))

        return Triple(hour, minute, period)
    }
}
