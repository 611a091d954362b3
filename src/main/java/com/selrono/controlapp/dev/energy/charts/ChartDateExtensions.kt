/*
 * Joda DateTime extensions that round a time to the nearest day start or the nearest whole minute,
 * with exact ties rounding down.
 */
package com.selrono.controlapp.dev.energy.charts

import org.joda.time.DateTime

internal fun DateTime.toNearestDay(): DateTime {
    // The minute-of-day maximum is 1439, so this midpoint is 719. Noon (minute 720) and later roll
    // to the next midnight, while 11:59 stays on the same day.
    val middleOfDay = minuteOfDay().maximumValue / 2
    return if (minuteOfDay > middleOfDay) {
        plusDays(1).withTimeAtStartOfDay()
    } else {
        withTimeAtStartOfDay()
    }
}

internal fun DateTime.toNearestMinute(): DateTime {
    val millis = secondOfMinute * 1000 + millisOfSecond
    // Exactly 30.000 s is not above 30000 and rounds down, while 30.001 s rounds up.
    return if (millis > 30000) {
        plusMinutes(1).withSecondOfMinute(0).withMillisOfSecond(0)
    } else {
        withSecondOfMinute(0).withMillisOfSecond(0)
    }
}
