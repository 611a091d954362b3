package com.selrono.controlapp.dev.energy.dashboard

import kotlin.reflect.KProperty1

/**
 * Property reference that reads batteryCharge from a given dashboard state.
 * Holds Int, so any change to batteryCharge's type must be mirrored here.
 */
val batteryChargeReference: KProperty1<EnergyDashboardViewState, Int> get() =
        EnergyDashboardViewState::batteryCharge
