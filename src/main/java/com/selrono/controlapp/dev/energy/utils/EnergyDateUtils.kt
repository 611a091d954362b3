/*
 * Computes calendar intervals for the hour, day, week, month and year views and formats them as
 * labels, in the device's default time zone. Callers start from getCurrentInterval and then step
 * with getNextInterval or getPreviousInterval, which move the current start by one unit and snap
 * the result back to that unit's boundaries. Other functions convert between DateTime and seconds
 * offset from the 2001 reference date or from a caller-given zero point, and parse history
 * timestamps as UTC. The object keeps no mutable state beyond a per-thread formatter.
 */
package com.selrono.controlapp.dev.energy.utils

import android.content.Context
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.model.EnergyTimeUnits
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Interval
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

object EnergyDateUtils {

    /**
     * Upper bounds of each time field, used to build the last millisecond of an interval, such as
     * 23:59:59.999 for a day.
     */
    private const val MILLI_MAX = 999
    private const val SECOND_MAX = 59
    private const val MINUTE_MAX = 59
    private const val HOUR_MAX = 23
    private const val DAY_MAX = 31
    private const val MONTH_MAX = 12

    /**
     * These patterns print in the formatter's zone, so a week label shows the dates of the stored
     * interval ends.
     */
    private val dayFormatter = DateTimeFormat.forPattern("MM/dd/yy")
    private val monthFormatter = DateTimeFormat.forPattern("MMMM - yyyy")
    private val yearFormatter = DateTimeFormat.forPattern("yyyy")

    /**
     * Each thread gets its own formatter, created on the first get() in that thread; parsing is
     * done in UTC rather than the local zone.
     */
    private val historyDateFormatter = object : ThreadLocal<DateTimeFormatter>() {
        override fun initialValue(): DateTimeFormatter {
            return DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withZoneUTC()
        }
    }

    /**
     * Steps from the current start rather than the end, so the result is the same snapped interval
     * whatever the current interval's length.
     */
    fun getNextInterval(currentInterval: Interval, units: EnergyTimeUnits) : Interval {
        return when (units) {
            EnergyTimeUnits.HOUR -> getHourInterval(currentInterval.start.plusHours(1))
            EnergyTimeUnits.DAY -> getDayInterval(currentInterval.start.plusDays(1))
            EnergyTimeUnits.WEEK -> getWeekInterval(currentInterval.start.plusDays(7))
            EnergyTimeUnits.MONTH -> getMonthInterval(currentInterval.start.plusMonths(1))
            EnergyTimeUnits.YEAR -> getYearInterval(currentInterval.start.plusYears(1))
        }
    }

    fun getCurrentInterval(units: EnergyTimeUnits) : Interval {
        val today = DateTime()
        return when (units){
            EnergyTimeUnits.HOUR -> getHourInterval(today)
            EnergyTimeUnits.DAY -> getDayInterval(today)
            EnergyTimeUnits.WEEK -> getWeekInterval(today)
            EnergyTimeUnits.MONTH -> getMonthInterval(today)
            EnergyTimeUnits.YEAR -> getYearInterval(today)
        }
    }

    /**
     * For MONTH, a start of March 1 minus one month gives February 1, which then snaps to February
     * 1 through February's last day.
     */
    fun getPreviousInterval(currentInterval: Interval, units: EnergyTimeUnits) : Interval {
        return when (units) {
            EnergyTimeUnits.HOUR -> getHourInterval(currentInterval.start.minusHours(1))
            EnergyTimeUnits.DAY -> getDayInterval(currentInterval.start.minusDays(1))
            EnergyTimeUnits.WEEK -> getWeekInterval(currentInterval.start.minusDays(7))
            EnergyTimeUnits.MONTH -> getMonthInterval(currentInterval.start.minusMonths(1))
            EnergyTimeUnits.YEAR -> getYearInterval(currentInterval.start.minusYears(1))
        }
    }


    // Apple Reference Date starts on January 1 2001
    private val APPLE_EPOCH = DateTime(2001, 1, 1, 0, 0, 0, DateTimeZone.UTC).millis

    /**
     * The zone change leaves the instant's millis unchanged, so 10 seconds past 2001-01-01T00:00Z
     * gives 10.0.
     */
    fun unixMillisToAppleSeconds(date: DateTime) : Double {
        return ((date.withZone(DateTimeZone.UTC).millis - APPLE_EPOCH) / 1000.0)
    }

    /**
     * toLong truncates toward zero, so 1.0005 seconds becomes 1000 ms past the epoch.
     */
    fun appleSecondsToUnixMillis(seconds: Double) : Long {
        return (seconds * 1000.0).toLong() + APPLE_EPOCH
    }

    private fun getHourInterval(currentDate: DateTime): Interval {
        val startDate = DateTime(currentDate.year, currentDate.monthOfYear, currentDate.dayOfMonth, currentDate.hourOfDay, 0)
        val endDate = DateTime(currentDate.year, currentDate.monthOfYear, currentDate.dayOfMonth,currentDate.hourOfDay, MINUTE_MAX, SECOND_MAX, MILLI_MAX)
        return Interval(startDate, endDate)
    }

    private fun getDayInterval(currentDate: DateTime): Interval {
        val startDate = DateTime(currentDate.year, currentDate.monthOfYear, currentDate.dayOfMonth,0, 0)
        val endDate = DateTime(currentDate.year, currentDate.monthOfYear, currentDate.dayOfMonth,HOUR_MAX, MINUTE_MAX, SECOND_MAX, MILLI_MAX)
        return Interval(startDate, endDate)
    }

    /**
     * dayOfWeek % 7 maps Sunday to 0, so weeks run Sunday to Saturday; a Wednesday (3) steps back
     * three days to Sunday.
     */
    private fun getWeekInterval(currentDate: DateTime): Interval {
        // Get first day of week
        // Conversion: Monday = 1; Sunday = 7
        val startOfWeek = DateTime(currentDate.year, currentDate.monthOfYear, currentDate.dayOfMonth,0, 0).minusDays((currentDate.dayOfWeek - 7 + 7) % 7)
        val endOfWeek = startOfWeek.plusDays(6)
        val endDate = DateTime(endOfWeek.year, endOfWeek.monthOfYear, endOfWeek.dayOfMonth,HOUR_MAX, MINUTE_MAX, SECOND_MAX, MILLI_MAX)
        return Interval(startOfWeek, endDate)
    }

    private fun getMonthInterval(currentDate: DateTime): Interval {
        val startDate = DateTime(currentDate.year, currentDate.monthOfYear, 1,0, 0)
        // dayOfMonth().maximumValue is the length of the given month, so February 2024 ends on the
        // 29th.
        val endDate = DateTime(currentDate.year, currentDate.monthOfYear, currentDate.dayOfMonth().maximumValue,HOUR_MAX, MINUTE_MAX, SECOND_MAX, MILLI_MAX)
        return Interval(startDate, endDate)
    }

    private fun getYearInterval(currentDate: DateTime): Interval {
        val startDate = DateTime(currentDate.year, 1, 1,0, 0)
        val endDate = DateTime(currentDate.year, MONTH_MAX, DAY_MAX,HOUR_MAX, MINUTE_MAX, SECOND_MAX, MILLI_MAX)
        return Interval(startDate, endDate)
    }

    /**
     * HOUR intervals get an empty label; other units use the interval start, and WEEK also uses
     * the end.
     */
    fun getFormattedDate(units: EnergyTimeUnits, interval: Interval, context: Context) : String {
        return when (units) {
            EnergyTimeUnits.HOUR -> getFormattedHour()
            EnergyTimeUnits.DAY -> getFormattedDay(interval.start.toLocalDate(), context)
            EnergyTimeUnits.WEEK -> getFormattedWeek(interval)
            EnergyTimeUnits.MONTH -> getFormattedMonth(interval.start)
            EnergyTimeUnits.YEAR -> getFormattedYear(interval.start)
        }
    }

    /**
     * Compares whole dates in the default zone, so any time on the current date matches today.
     */
    private fun getFormattedDay(startDate: LocalDate, context: Context) : String {
        val today = LocalDate()
        val yesterday = today.minusDays(1)
        return when (startDate){
            today -> context.getString(R.string.today)
            yesterday -> context.getString(R.string.yesterday)
            else -> dayFormatter.print(startDate)
        }
    }

    private fun getFormattedHour() : String {
        return ""
    }

    private fun getFormattedWeek(interval: Interval) : String {
        return "${dayFormatter.print(interval.start)} - ${dayFormatter.print(interval.end)}"
    }

    private fun getFormattedMonth(startDate: DateTime) : String {
        return monthFormatter.print(startDate)
    }

    private fun getFormattedYear(startDate: DateTime) : String {
        return yearFormatter.print(startDate)
    }

    /**
     * Inverse of dateTimeToRelativeSeconds: 2.5 seconds with zeroMillis 1000 gives an instant at
     * 3500 ms.
     */
    fun relativeSecondsToDateTime(seconds: Float, zeroMillis: Long) : DateTime {
        return DateTime((seconds * 1000.0).toLong() + zeroMillis)
    }

    /**
     * Float seconds lose precision as the offset from zeroMillis grows.
     */
    fun dateTimeToRelativeSeconds(dateTime: DateTime, zeroMillis: Long) : Float {
        return ((dateTime.withZone(DateTimeZone.UTC).millis - zeroMillis) / 1000.0f)
    }

    /**
     * MONTH and YEAR share one value; each shorter unit returns a smaller number.
     */
    fun getRefreshInterval(units: EnergyTimeUnits) : Long {
        return when (units) {
            EnergyTimeUnits.HOUR -> 5
            EnergyTimeUnits.DAY -> 120
            EnergyTimeUnits.WEEK -> 900
            EnergyTimeUnits.MONTH, EnergyTimeUnits.YEAR -> 3600
        }
    }

    /**
     * Returns -1 for null, empty or unparseable text, so callers test for -1 rather than catching
     * errors.
     */
    fun getHistoryTimestamp(date: String?): Long {
        if (date.isNullOrEmpty()) return -1
        try {
            return historyDateFormatter.get()!!.parseMillis(date)
        } catch (exception: Exception) {
            return -1
        }
    }
}
