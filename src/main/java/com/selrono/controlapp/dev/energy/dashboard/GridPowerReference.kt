/*
 * Unbound getter for gridPower, usable against any EnergyDashboardViewState instance.
 */
package com.selrono.controlapp.dev.energy.dashboard

internal val gridPowerReference = EnergyDashboardViewState::gridPower
