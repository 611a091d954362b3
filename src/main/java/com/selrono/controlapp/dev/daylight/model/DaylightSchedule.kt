/*
 * Holds a schedule time, a celestial reference, a schedule type and seven day flags; the defaults
 * are zero, DAWN, AT_TIME and all days off.
 */
package com.selrono.controlapp.dev.daylight.model

data class DaylightSchedule(
    val scheduleTime: Int = 0,
    val celestialReference: CelestialReference = CelestialReference.DAWN,
    val scheduleType: DaylightScheduleType = DaylightScheduleType.AT_TIME,
    val days: List<Boolean> = listOf(false, false, false, false, false, false, false)
)
