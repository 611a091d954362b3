/*
 * Immutable screen state for editing a daylight curve: its name, its rooms, at most one set point
 * per set point type, and the preview's running flag and progress.
 */
package com.selrono.controlapp.dev.daylight

import com.selrono.controlapp.dev.daylight.model.DayLightRoom
import com.selrono.controlapp.dev.daylight.model.DaylightSetPoint
import com.selrono.controlapp.dev.daylight.model.DaylightSetPointType
import com.evrino.mvi.MviState

data class DaylightEditCurveViewState(
        val curveName: String = "",
        val rooms: List<DayLightRoom> = emptyList(),
        val setPoints: Map<DaylightSetPointType, DaylightSetPoint> = emptyMap(),
        val previewRunning: Boolean = false,
        val previewProgress: Float = 0f
) : MviState
