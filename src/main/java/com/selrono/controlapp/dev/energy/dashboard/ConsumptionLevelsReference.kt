/*
 * Unbound getter for consumptionLevels, usable against any EnergyDashboardViewState instance.
 */
package com.selrono.controlapp.dev.energy.dashboard

internal val consumptionLevelsReference = EnergyDashboardViewState::consumptionLevels
