package com.selrono.controlapp.dev.energy.dashboard

/**
 * Property reference that reads solarFlow from a given dashboard state.
 */
internal val solarFlowReference = EnergyDashboardViewState::solarFlow
