/*
 * Holds one immutable snapshot of the energy dashboard screen as an MVI state, with the mode,
 * feature flags, consumption chart data, dial type, settings and four power-flow sources. The
 * defaults describe a screen still loading with nothing known.
 */
package com.selrono.controlapp.dev.energy.dashboard

import com.selrono.controlapp.dev.energy.model.EnergyAppSettings
import com.selrono.controlapp.dev.energy.model.EnergyMode
import com.selrono.controlapp.dev.energy.model.PowerFlowSource
import com.evrino.mvi.MviState

data class EnergyDashboardViewState(
    val treeLoading: Boolean = true,
    val currentMode: EnergyMode = EnergyMode.UNKNOWN,
    val isGridTied: Boolean = false,
    val hasSolar: Boolean = false,
    val batteryCharge: Int = 0,
    val consumptionLabels: List<String> = emptyList(),
    val consumptionLevels: List<Int> = emptyList(),
    val consumptionTotal: Int = 0,
    val hasBattery: Boolean = false,
    val hasProduction: Boolean = false,
    val hasModes: Boolean = false,
    val dialType: EnergyDashboardDialType = EnergyDashboardDialType.CONSUMPTION,
    val hasPowerMix: Boolean = false,
    val appSettings: EnergyAppSettings = EnergyAppSettings(),
    val gridFlow: PowerFlowSource = PowerFlowSource(),
    val generatorFlow: PowerFlowSource = PowerFlowSource(),
    val batteryFlow: PowerFlowSource = PowerFlowSource(),
    val solarFlow: PowerFlowSource = PowerFlowSource()
) : MviState {
    /**
     * These four values are read from the flow objects once per instance. Because they sit in the
     * class body, equals, hashCode and toString leave them out, and copy() recomputes them from
     * the new flows.
     */
    val gridPower = gridFlow.power
    val generatorPower = generatorFlow.power
    val batteryPower = batteryFlow.power
    val solarPower = solarFlow.power
}
