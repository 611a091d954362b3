/*
 * Holds the preview screen's state: the curve's set points by type, whether the animation runs,
 * and its progress fraction.
 */
package com.selrono.controlapp.dev.daylight.preview

import com.selrono.controlapp.dev.daylight.model.DaylightSetPoint
import com.selrono.controlapp.dev.daylight.model.DaylightSetPointType
import com.evrino.mvi.MviState

data class DayLightPreviewViewState(
    val setPoints: Map<DaylightSetPointType, DaylightSetPoint> = emptyMap(),
    val previewRunning: Boolean = false,
    val previewProgress: Float = 0f
) : MviState
