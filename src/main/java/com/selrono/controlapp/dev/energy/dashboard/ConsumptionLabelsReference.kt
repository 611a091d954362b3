/*
 * Unbound getter for consumptionLabels, usable against any EnergyDashboardViewState instance.
 */
package com.selrono.controlapp.dev.energy.dashboard

internal val consumptionLabelsReference = EnergyDashboardViewState::consumptionLabels
