package com.selrono.controlapp.dev.energy.dashboard

/**
 * Property reference that reads gridFlow from a given dashboard state.
 */
internal val gridFlowReference = EnergyDashboardViewState::gridFlow
