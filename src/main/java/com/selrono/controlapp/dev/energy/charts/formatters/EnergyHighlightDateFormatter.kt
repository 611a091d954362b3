/*
 * Formats a highlighted chart x value as a date string. The value is seconds relative to
 * zeroMillis, and units picks the precision. Both fields must be set to match the plotted data
 * before formatting.
 */
package com.selrono.controlapp.dev.energy.charts.formatters

import com.github.mikephil.charting.formatter.ValueFormatter
import com.selrono.controlapp.dev.energy.model.EnergyTimeUnits
import com.selrono.controlapp.dev.energy.utils.EnergyDateUtils
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

class EnergyHighlightDateFormatter : ValueFormatter() {
    /**
     * Defaults to the moment of construction in UTC.
     */
    var zeroMillis = DateTime(DateTimeZone.UTC).millis
    var units = EnergyTimeUnits.MONTH

    private val secondFormatter = DateTimeFormat.forPattern("h:mm:ss a")
    private val minuteFormatter = DateTimeFormat.forPattern("h:mm a")
    private val dayFormatter = DateTimeFormat.forPattern("MMM d, YYYY")

    override fun getFormattedValue(value: Float): String {
        val date = EnergyDateUtils.relativeSecondsToDateTime(value, zeroMillis)
        // Hour spans show seconds, day spans show minutes, and longer spans show only the date.
        return when (units) {
            EnergyTimeUnits.HOUR -> secondFormatter.print(date)
            EnergyTimeUnits.DAY -> minuteFormatter.print(date)
            EnergyTimeUnits.WEEK, EnergyTimeUnits.MONTH, EnergyTimeUnits.YEAR -> dayFormatter.print(date)
        }
    }
}
