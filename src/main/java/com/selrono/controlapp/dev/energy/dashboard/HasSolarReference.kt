/*
 * Exposes a property reference to the view state's boolean solar flag.
 */
package com.selrono.controlapp.dev.energy.dashboard

import kotlin.reflect.KProperty1

val hasSolarReference: KProperty1<EnergyDashboardViewState, Boolean> get() =
        EnergyDashboardViewState::hasSolar
