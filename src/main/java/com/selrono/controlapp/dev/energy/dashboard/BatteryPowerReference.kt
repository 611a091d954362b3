/*
 * Exposes a property reference that reads the view state's integer battery power.
 */
package com.selrono.controlapp.dev.energy.dashboard

import kotlin.reflect.KProperty1

val batteryPowerReference: KProperty1<EnergyDashboardViewState, Int> get() = EnergyDashboardViewState::batteryPower
