/*
 * Enumerates five energy time units, ordered from HOUR up to YEAR.
 */
package com.selrono.controlapp.dev.energy.model

enum class EnergyTimeUnits {
    HOUR, DAY, WEEK, MONTH, YEAR
}
