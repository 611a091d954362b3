/*
 * Maps energy-dashboard values to Android resource IDs for display: modes and dial types become
 * string resources, free-form icon keys become drawables, and three fixed six-entry color palettes
 * are exposed. Each function is a stateless lookup, so calls can happen in any order;
 * getEnergyModeName and getIconResource fall back to a default for unmatched input.
 */
package com.selrono.controlapp.dev.energy.utils

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.dashboard.EnergyDashboardDialType
import com.selrono.controlapp.dev.energy.model.EnergyMode

object EnergyViewUtils {
    /**
     * No branch in getIconResource matches this key, so passing it there returns the default icon.
     */
    const val ENERGY_TOTALS_ICON_KEY = "totals"

    /**
     * These hold color resource IDs, not resolved color ints, so callers must resolve them through
     * resources before painting.
     */
    val CONSUMPTION_COLORS = intArrayOf(
        R.color.energy_consumption_color01,
        R.color.energy_consumption_color02,
        R.color.energy_consumption_color03,
        R.color.energy_consumption_color04,
        R.color.energy_consumption_color05,
        R.color.energy_consumption_color06
    )

    val PRODUCTION_COLORS = intArrayOf(
        R.color.energy_production_color01,
        R.color.energy_production_color02,
        R.color.energy_production_color03,
        R.color.energy_production_color04,
        R.color.energy_production_color05,
        R.color.energy_production_color06
    )

    val HISTORY_GRAPH_COLORS = intArrayOf(
        R.color.energy_history_color01,
        R.color.energy_history_color02,
        R.color.energy_history_color03,
        R.color.energy_history_color04,
        R.color.energy_history_color05,
        R.color.energy_history_color06
    )

    /**
     * Any EnergyMode value not listed below falls through to the generic unavailable string
     * instead of failing.
     */
    @StringRes
    fun getEnergyModeName(energyMode: EnergyMode) = when (energyMode) {
        EnergyMode.MONEY_SAVER -> R.string.energy_mode_money_saver
        EnergyMode.ISLAND -> R.string.energy_mode_island
        EnergyMode.POWER_OUTAGE -> R.string.energy_mode_power_outage
        EnergyMode.STORM -> R.string.energy_mode_storm
        EnergyMode.CRITICAL_LOAD -> R.string.energy_mode_critical_load
        else -> R.string.unavailable
    }

    /**
     * There is no else branch, so a new EnergyDashboardDialType constant stops this compiling
     * until it gets a label.
     */
    @StringRes
    fun getDialTypeLabel(dialType: EnergyDashboardDialType) = when (dialType) {
        EnergyDashboardDialType.CONSUMPTION -> R.string.consumption
        EnergyDashboardDialType.POWER_MIX -> R.string.power_mix
    }

    /**
     * Matching is exact and case-sensitive, and the keys mix styles (camel case, lowercase, one
     * with a space), so "Solar" or "water_heater" gets the default icon, as does any unknown key.
     */
    @DrawableRes
    fun getIconResource(iconKey: String) = when (iconKey) {
        "geothermal" -> R.drawable.energy_icon_geothermal
        "appliance" -> R.drawable.energy_icon_appliance
        "networkequipment" -> R.drawable.energy_icon_networkequipment
        "washingMachine" -> R.drawable.energy_icon_washing_machine
        "garage" -> R.drawable.energy_icon_garage
        "savantequipment" -> R.drawable.energy_icon_savantequipment
        "outlet" -> R.drawable.energy_icon_outlet
        "water heater" -> R.drawable.energy_icon_water_heater
        "battery" -> R.drawable.energy_icon_battery
        "microwave" -> R.drawable.energy_icon_microwave
        "grid" -> R.drawable.energy_icon_grid
        "hvac" -> R.drawable.energy_icon_hvac
        "pool" -> R.drawable.energy_icon_pool
        "room" -> R.drawable.energy_icon_room
        "wind" -> R.drawable.energy_icon_wind
        "dryer" -> R.drawable.energy_icon_dryer
        "hydro" -> R.drawable.energy_icon_hydro
        "solar" -> R.drawable.energy_icon_solar
        "stove" -> R.drawable.energy_icon_stove
        "generator" -> R.drawable.energy_icon_generator
        "refrigerator" -> R.drawable.energy_icon_refrigerator
        "dishwasher" -> R.drawable.energy_icon_dishwasher
        "lighting" -> R.drawable.energy_icon_lighting
        else -> R.drawable.energy_icon_default
    }
}
