/*
 * Exposes a property reference to the view state's boolean tree loading flag.
 */
package com.selrono.controlapp.dev.energy.dashboard

import kotlin.reflect.KProperty1

val treeLoadingReference: KProperty1<EnergyDashboardViewState, Boolean> get() =
        EnergyDashboardViewState::treeLoading
