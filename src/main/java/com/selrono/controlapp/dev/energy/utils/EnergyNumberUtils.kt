package com.selrono.controlapp.dev.energy.utils

import com.selrono.controlapp.dev.energy.model.EnergyUsageType
import java.math.BigDecimal
import kotlin.math.abs

object EnergyNumberUtils {
    
    private val ONE_MILLION = BigDecimal(1000000)
    private val ONE_THOUSAND = BigDecimal(1000)

    fun getFormattedEnergy(watts: Int): String {
        val absoluteWatts = abs(watts)

        // The range is tested on the absolute value, but the signed watts value is what gets
        // divided, so -2_500_000 gives "-2.5 MW".
        return if ((absoluteWatts in 1_000_000..Int.MAX_VALUE)) {
            "${bigDecimalDivision(watts, ONE_MILLION)} MW"
        } else if ((absoluteWatts in 1000..999_999)) {
            "${bigDecimalDivision(watts, ONE_THOUSAND)} kW"
        } else if ((absoluteWatts in 0..999)) {
            "$watts W"
        } else {
            "0 W"
        }
    }

    /** Returns the power as a non-negative value for the given direction;
     * 0 when the sign of [watts] does not match [type].
     *
     * @return [Int] value of current power direction (i.e., production, consumption, etc.)
     */
    
    fun getPositivePower(watts: Int, type: EnergyUsageType): Int {
        return when (type) {
            EnergyUsageType.CONSUMPTION -> if (watts >= 0) watts else 0
            EnergyUsageType.PRODUCTION -> if (watts < 0) abs(watts) else 0
        }
    }

    private fun bigDecimalDivision(watts: Int, divisor: BigDecimal): String {
        val number = BigDecimal(watts)
        // Dividing by a power of ten always terminates, so the exact divide cannot throw.
        val fraction = number.divide(divisor)
        // HALF_EVEN rounding turns 1_250 into 1.2 and 1_350 into 1.4.
        val formatted = fraction.setScale(1, BigDecimal.ROUND_HALF_EVEN).toPlainString()

        // A whole number drops its ".0": 2_000 shows as "2 kW", not "2.0 kW".
        return if (formatted.endsWith(".0")) {
            fraction.setScale(0, BigDecimal.ROUND_HALF_EVEN).toPlainString()
        } else {
            formatted
        }
    }
}
