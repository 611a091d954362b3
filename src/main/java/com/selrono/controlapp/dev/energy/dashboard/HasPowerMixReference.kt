/*
 * Exposes a property reference to the view state's boolean power mix flag.
 */
package com.selrono.controlapp.dev.energy.dashboard

import kotlin.reflect.KProperty1

val hasPowerMixReference: KProperty1<EnergyDashboardViewState, Boolean> get() =
        EnergyDashboardViewState::hasPowerMix
