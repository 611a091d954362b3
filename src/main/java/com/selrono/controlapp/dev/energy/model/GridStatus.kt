/*
 * Immutable snapshot of grid power, availability, energy receipt and reconnection countdown; the
 * defaults describe an unavailable grid at zero power.
 */
package com.selrono.controlapp.dev.energy.model

data class GridStatus(
    val power: Int = 0,
    val isAvailable: Boolean = false,
    val receivingEnergy: Boolean = false,
    val secondsTilReconnection: Int = 0,
    val unavailableSince: String = "")
