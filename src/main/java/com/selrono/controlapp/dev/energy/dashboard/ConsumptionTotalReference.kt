package com.selrono.controlapp.dev.energy.dashboard

/**
 * Property reference that reads consumptionTotal from a given dashboard state.
 */
internal val consumptionTotalReference = EnergyDashboardViewState::consumptionTotal
