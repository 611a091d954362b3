/*
 * One destination of a source's power, tagged by item type, with absolute and relative power both
 * defaulting to zero.
 */
package com.selrono.controlapp.dev.energy.model

data class PowerFlowReceiver(
        val type: PowerFlowItemType,
        val power: Int = 0,
        val relativePower: Float = 0f
)
