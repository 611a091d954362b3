/*
 * Exposes a typed property reference to the view state's nullable battery flow source.
 */
package com.selrono.controlapp.dev.energy.dashboard

import com.selrono.controlapp.dev.energy.model.PowerFlowSource
import kotlin.reflect.KProperty1

val batteryFlowReference: KProperty1<EnergyDashboardViewState, PowerFlowSource?> get() =
        EnergyDashboardViewState::batteryFlow
