/*
 * Groups a daylight curve's text, on/off status, set points keyed by type, seven day flags and
 * rooms; the defaults give an empty, off curve with no days set.
 */
package com.selrono.controlapp.dev.daylight.model

data class DaylightCurve(
    val name: String = "",
    val subTitle: String = "",
    val description: String = "",
    val status: Boolean = false,
    val setPoints: Map<DaylightSetPointType, DaylightSetPoint> = emptyMap(),
    val days: List<Boolean> = listOf(false, false, false, false, false, false, false),
    val rooms: List<DayLightRoom> = emptyList()
)
