/*
 * Exposes a property reference that reads the view state's integer solar power.
 */
package com.selrono.controlapp.dev.energy.dashboard

import kotlin.reflect.KProperty1

val solarPowerReference: KProperty1<EnergyDashboardViewState, Int> get() = EnergyDashboardViewState::solarPower
