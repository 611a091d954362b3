/*
 * Holds a named room with its daylight loads and an active flag.
 */
package com.selrono.controlapp.dev.daylight.model

data class DayLightRoom(
    val roomName: String,
    val loads: List<DaylightLoad>,
    val isActive: Boolean
)
