package com.selrono.utils

import org.joda.time.DateTime
import org.joda.time.LocalDate

/**
 * Date helpers for the entry video history screens. Every value is in the device's time zone.
 */
object DateTimeUtils {

    val currentDateTime: DateTime
        @JvmName("currentDateTime") get() = DateTime.now()

    fun getCurrentDateTime(): DateTime = currentDateTime

    /**
     * Midnight at the start of the given date; month is 1 for January.
     */
    fun getDateTimeAtBeginningOfDayForSpecificDate(month: Int, day: Int, year: Int): DateTime =
            LocalDate(year, month, day).toDateTimeAtStartOfDay()

    /**
     * The last millisecond of the given date.
     */
    fun getDateTimeAtEndOfDayForSpecificDate(month: Int, day: Int, year: Int): DateTime =
            getDateTimeAtBeginningOfDayForSpecificDate(month, day, year).plusDays(1).minusMillis(1)

    fun getDateTimeAtEndOfCurrentDay(): DateTime =
            LocalDate.now().toDateTimeAtStartOfDay().plusDays(1).minusMillis(1)

    /**
     * Now, the given number of years back; with atBeginningOfDay the time is moved to the start
     * of that day.
     */
    fun getDateTimeFromYearsAgo(years: Int, atBeginningOfDay: Boolean): DateTime {
        val dateTime = currentDateTime.minusYears(years)
        return if (atBeginningOfDay) dateTime.withTimeAtStartOfDay() else dateTime
    }

    /**
     * The month's full name in the device language; month is 1 for January.
     */
    fun getMonthName(month: Int): String = LocalDate(2000, month, 1).monthOfYear().asText

    fun getNumberOfDaysInAMonth(dateTime: DateTime): Int = dateTime.dayOfMonth().maximumValue

    fun isToday(dateTime: DateTime, today: LocalDate): Boolean = dateTime.toLocalDate() == today

    fun isYesterday(dateTime: DateTime, today: LocalDate): Boolean = dateTime.toLocalDate() == today.minusDays(1)
}
