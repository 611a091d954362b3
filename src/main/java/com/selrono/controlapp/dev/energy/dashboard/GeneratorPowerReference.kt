/*
 * Exposes a property reference that reads the view state's integer generator power.
 */
package com.selrono.controlapp.dev.energy.dashboard

import kotlin.reflect.KProperty1

val generatorPowerReference: KProperty1<EnergyDashboardViewState, Int> get() = EnergyDashboardViewState::generatorPower
