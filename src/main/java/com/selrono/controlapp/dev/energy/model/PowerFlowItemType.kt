/*
 * Enumerates the five kinds of items that appear in a power flow.
 */
package com.selrono.controlapp.dev.energy.model

enum class PowerFlowItemType {
    HOME,
    GRID,
    BATTERY,
    SOLAR,
    GENERATOR
}
