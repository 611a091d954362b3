package com.selrono.controlapp.dev.energy.dashboard

import kotlin.reflect.KProperty1

/**
 * Holds Int, so any change to batteryCharge's type must be mirrored here.
 */
val batteryChargeReference: KProperty1<EnergyDashboardViewState, Int> get() =
        EnergyDashboardViewState::batteryCharge
