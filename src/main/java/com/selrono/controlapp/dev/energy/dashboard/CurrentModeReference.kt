/*
 * Unbound getter for currentMode, usable against any EnergyDashboardViewState instance.
 */
package com.selrono.controlapp.dev.energy.dashboard

internal val currentModeReference = EnergyDashboardViewState::currentMode
