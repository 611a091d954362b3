/*
 * Exposes a property reference to the view state's boolean grid-tied flag.
 */
package com.selrono.controlapp.dev.energy.dashboard

import kotlin.reflect.KProperty1

val isGridTiedReference: KProperty1<EnergyDashboardViewState, Boolean> get() =
        EnergyDashboardViewState::isGridTied
