/*
 * Pairs an energy circuit with whether its load control is active, defaulting to inactive.
 */
package com.selrono.controlapp.dev.energy.model

data class LoadControlState(val circuit: EnergyCircuit, val isActive: Boolean = false)
