package com.selrono.controlapp.dev.energy.dashboard

import com.selrono.controlapp.dev.energy.model.PowerFlowSource
import kotlin.reflect.KProperty1

/**
 * Property reference that reads gridFlow from a given dashboard state.
 * The type is nullable, so reading this reference can yield null for grid flow.
 */
val gridFlowReference: KProperty1<EnergyDashboardViewState, PowerFlowSource?> get() =
        EnergyDashboardViewState::gridFlow
