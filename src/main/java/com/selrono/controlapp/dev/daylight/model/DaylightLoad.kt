/*
 * Pairs a daylight load's name with whether it is active.
 */
package com.selrono.controlapp.dev.daylight.model

data class DaylightLoad(
    val name: String,
    val isActive: Boolean
)
