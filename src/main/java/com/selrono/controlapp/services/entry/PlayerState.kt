package com.selrono.controlapp.services.entry

/**
 * Mutable holder for a window index, a position and a whenReady flag, defaulting to 0, 0 and true.
 */
data class PlayerState(
        var window: Int = 0,
        var position: Long = 0,
        var whenReady: Boolean = true
)
