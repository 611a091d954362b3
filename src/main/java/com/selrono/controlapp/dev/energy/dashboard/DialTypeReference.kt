/*
 * Exposes a property reference to the view state's nullable dial type.
 */
package com.selrono.controlapp.dev.energy.dashboard

import kotlin.reflect.KProperty1

val dialTypeReference: KProperty1<EnergyDashboardViewState, EnergyDashboardDialType?> get() =
        EnergyDashboardViewState::dialType
