/*
 * Pairs a dial label string with an integer level as a value type.
 */
package com.selrono.controlapp.dev.energy.views

data class EnergyDialLabel(val label: String, val level: Int)
