/*
 * Exposes a typed property reference to the view state's nullable app settings field.
 */
package com.selrono.controlapp.dev.energy.dashboard

import com.selrono.controlapp.dev.energy.model.EnergyAppSettings
import kotlin.reflect.KProperty1

val appSettingsReference: KProperty1<EnergyDashboardViewState, EnergyAppSettings?> get() =
        EnergyDashboardViewState::appSettings
