package com.selrono.controlapp.dev.daylight.model

import com.selrono.controlapp.dev.daylight.utils.DaylightSetPointUtils

data class DaylightSetPoint(
    val temperature: Int = 0,
    val type: DaylightSetPointType = DaylightSetPointType.MORNING,
    val schedule: DaylightSchedule = DaylightSchedule(),
    val brightness: Int = 0
) {
    // True when this set point differs from the default set point of its type
    val isCurveModified: Boolean by lazy {
        // Computed once on first read, always against the AT_TIME default, whatever this set
        // point's schedule type.
        this != DaylightSetPointUtils.generateDefaultSetPoint(DaylightScheduleType.AT_TIME, this.type)
    }
}
