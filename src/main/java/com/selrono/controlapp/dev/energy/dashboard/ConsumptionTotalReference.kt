package com.selrono.controlapp.dev.energy.dashboard

import kotlin.reflect.KProperty1

/**
 * Property reference that reads consumptionTotal from a given dashboard state.
 * References compare equal by referent even though each read builds a new one.
 */
val consumptionTotalReference: KProperty1<EnergyDashboardViewState, Int> get() =
        EnergyDashboardViewState::consumptionTotal
