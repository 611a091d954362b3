/*
 * Computes where the x-axis labels go on a line chart whose x values are seconds relative to
 * zeroMillis. computeAxisValues turns the visible min and max into DateTimes and, based on units,
 * builds either minute-stepped or day-stepped label times. It converts those times back to
 * relative seconds, stores them as the axis entries and then calls computeSize. zeroMillis and
 * units are read on every computeAxisValues call.
 */
package com.selrono.controlapp.dev.energy.charts.formatters

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.selrono.controlapp.dev.energy.charts.toNearestDay
import com.selrono.controlapp.dev.energy.charts.toNearestMinute
import com.selrono.controlapp.dev.energy.model.EnergyTimeUnits
import com.selrono.controlapp.dev.energy.utils.EnergyDateUtils
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Interval
import kotlin.math.abs
import kotlin.math.roundToInt

class EnergyXAxisRenderer(chart: LineChart) : XAxisRenderer(chart.viewPortHandler, chart.xAxis, chart.getTransformer(YAxis.AxisDependency.LEFT)) {
    /**
     * Origin for converting between relative-second x values and DateTimes; it defaults to the
     * current UTC time at construction.
     */
    var zeroMillis = DateTime(DateTimeZone.UTC).millis
    var units = EnergyTimeUnits.MONTH

    override fun computeAxisValues(min: Float, max: Float) {
        val labelCount = mAxis.labelCount
        val range = abs(min - max)
        val minDate = EnergyDateUtils.relativeSecondsToDateTime(min, zeroMillis)
        val maxDate = EnergyDateUtils.relativeSecondsToDateTime(max, zeroMillis)

        // With no labels requested, a non-finite range or dates that do not advance, the axis gets
        // empty entries and no label times are built.
        if (labelCount == 0 || range.isInfinite() || range.isNaN() || maxDate <= minDate) {
            mAxis.mEntries = FloatArray(0)
            mAxis.mEntryCount = 0
            return
        }

        val axisEntries = getAxisEntries(minDate, maxDate, range)
        // Label times go back into relative seconds so they share the float x space of the chart
        // data.
        mAxis.mEntries = axisEntries.map { EnergyDateUtils.dateTimeToRelativeSeconds(it, zeroMillis) }.toFloatArray()
        mAxis.mEntryCount = mAxis.mEntries.count()

        // computeSize measures labels from mEntries, so it has to run after the entries are set.
        computeSize()
    }

    private fun getAxisEntries(minDate: DateTime, maxDate: DateTime, range: Float): List<DateTime> {
        return when (units) {
            EnergyTimeUnits.HOUR, EnergyTimeUnits.DAY -> getMinuteEntries(minDate, maxDate, range)
            EnergyTimeUnits.WEEK, EnergyTimeUnits.MONTH, EnergyTimeUnits.YEAR -> getDayEntries(minDate, maxDate, range)
        }
    }

    /**
     * For Hour/Day units, produce a list of DateTimes in the range [minDate, maxDate] step every
     * 1, 5, 15, 30, 60 or 120 minutes based on the visible range.
     */
    private fun getMinuteEntries(minDate: DateTime, maxDate: DateTime, range: Float): List<DateTime> {
        // The range is in seconds, so 1800 gives 30 minutes and a step of 15. Because `when` takes
        // the first matching branch, boundary values such as 5 or 25 fall into the lower bucket.
        val rangeInMinutes = (range / 60f).roundToInt()
        val stepSize = when(rangeInMinutes) {
            in 0..5 -> 1
            in 5..25 -> 5
            in 25..60 -> 15
            in 60..120 -> 30
            in 120..240 -> 60
            else -> 120
        }

        val entries = mutableListOf<DateTime>()
        // With the 120-minute step, the start is the even hour at or below maxDate's hour, so
        // 15:47 becomes 14:00. Otherwise the minute is floored to the step, so 15:47 with step 15
        // becomes 15:45.
        var currentDt = if (stepSize > 60) {
            maxDate.toNearestMinute()
                .withHourOfDay(maxDate.hourOfDay - (maxDate.hourOfDay % 2))
                .withMinuteOfHour(0)
        } else {
            maxDate.toNearestMinute().withMinuteOfHour((maxDate.minuteOfHour / stepSize) * stepSize)
        }
        // Walks backward from maxDate, so entries come out newest first.
        while (currentDt >= minDate) {
            entries.add(currentDt)
            currentDt = currentDt.minusMinutes(stepSize)
        }
        return entries
    }

    /**
     * For Week/Month/Year units, produce a list of DateTimes in the range [minDate, maxDate] step every
     * 1, 2, 5, 15, 30 or 60 days based on the range visible.
     */
    private fun getDayEntries(minDate: DateTime, maxDate: DateTime, range: Float): List<DateTime> {
        // 86400 seconds per day; a 14-day range gives a step of 5.
        val rangeInDays = (range / 86400f).roundToInt()
        val stepSize = when(rangeInDays) {
            in 0..5 -> 1
            in 5..10 -> 2
            in 10..25 -> 5
            in 25..60 -> 15
            in 60..180 -> 30
            else -> 60
        }

        val entries = mutableListOf<DateTime>()
        val roundedMinDate = minDate.toNearestDay()
        val roundedMaxDate = maxDate.toNearestDay()
        // Joda intervals exclude their end, so one millisecond is added to keep roundedMaxDate
        // itself inside.
        val interval = Interval(roundedMinDate, roundedMaxDate.plusMillis(1))

        // Starts on the 1st of minDate's month so that every month's labels line up from day 1.
        var currentDt = roundedMinDate
            .withDayOfMonth(roundedMinDate.dayOfMonth().minimumValue)
            .withTimeAtStartOfDay()

        while (currentDt <= roundedMaxDate) {
            if (interval.contains(currentDt)) {
                entries.add(currentDt)
            }

            val lastDayOfMonth = currentDt.dayOfMonth().maximumValue
            // The first candidate is day stepSize of the month, so step 5 gives the 5th, 10th,
            // 15th and so on.
            var stepCandidate = currentDt.plusDays(stepSize).minusDays(1) // spacing out labels by stepSize
            while (stepCandidate.monthOfYear == currentDt.monthOfYear) {
                if (interval.contains(stepCandidate)) {
                    when (stepSize) {
                        // With step 1 the first candidate is the 1st itself, which was already
                        // added above.
                        1 -> if (stepCandidate != currentDt) entries.add(stepCandidate) // add every day after the 1st if stepsize is 1
                        else -> {
                            // Drops candidates on day 1 or 2 or within stepSize/2+1 days of month
                            // end. With step 15 in a 30-day month, the 15th stays (30−15=15≥8) and
                            // the 30th is dropped.
                            if (lastDayOfMonth - stepCandidate.dayOfMonth >= (stepSize/2+1)
                                && stepCandidate.dayOfMonth > 2) { // non-boundary entries
                                entries.add(stepCandidate)
                            }
                        }
                    }
                }
                stepCandidate = stepCandidate.plusDays(stepSize)
            }
            currentDt = currentDt.plusMonths(1)
        }
        return entries
    }
}
