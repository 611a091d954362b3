/*
 * Exposes a typed property reference to the view state's nullable generator flow source.
 */
package com.selrono.controlapp.dev.energy.dashboard

import com.selrono.controlapp.dev.energy.model.PowerFlowSource
import kotlin.reflect.KProperty1

val generatorFlowReference: KProperty1<EnergyDashboardViewState, PowerFlowSource?> get() =
        EnergyDashboardViewState::generatorFlow
