/*
 * Turns y-axis values into label text. Each value is cut to an Int, then shown through
 * EnergyNumberUtils in POWER mode or with a percent sign in PERCENTAGE mode.
 */
package com.selrono.controlapp.dev.energy.charts.formatters

import com.github.mikephil.charting.formatter.ValueFormatter
import com.selrono.controlapp.dev.energy.history.EnergyHistoryDisplayMode
import com.selrono.controlapp.dev.energy.utils.EnergyNumberUtils

class EnergyYAxisFormatter(private val displayMode: EnergyHistoryDisplayMode): ValueFormatter() {

    /**
     * Format the label by cast to an int
     */
    override fun getFormattedValue(value: Float): String {
        // toInt truncates toward zero, so 12.9 becomes 12.
        val intValue = value.toInt()

        return when (displayMode) {
            EnergyHistoryDisplayMode.POWER -> EnergyNumberUtils.getFormattedEnergy(intValue) // power mode
            EnergyHistoryDisplayMode.PERCENTAGE -> "$intValue%" // percentage mode
        }
    }
}
