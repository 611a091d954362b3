/*
 * Exposes a property reference to the view state's boolean modes flag.
 */
package com.selrono.controlapp.dev.energy.dashboard

import kotlin.reflect.KProperty1

val hasModesReference: KProperty1<EnergyDashboardViewState, Boolean> get() = EnergyDashboardViewState::hasModes
