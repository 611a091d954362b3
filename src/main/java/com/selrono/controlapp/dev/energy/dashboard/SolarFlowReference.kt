package com.selrono.controlapp.dev.energy.dashboard

import com.selrono.controlapp.dev.energy.model.PowerFlowSource
import kotlin.reflect.KProperty1

/**
 * Property reference that reads solarFlow from a given dashboard state.
 * Nullable PowerFlowSource, so a missing solar flow reads back as null.
 */
val solarFlowReference: KProperty1<EnergyDashboardViewState, PowerFlowSource?> get() =
        EnergyDashboardViewState::solarFlow
