package com.selrono.controlapp.dev.energy.dashboard

/**
 * Property reference that reads batteryCharge from a given dashboard state.
 */
internal val batteryChargeReference = EnergyDashboardViewState::batteryCharge
