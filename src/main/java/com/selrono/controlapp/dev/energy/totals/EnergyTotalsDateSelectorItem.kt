/*
 * Date selector row state: the chosen time unit and the Joda-Time interval it covers.
 */
package com.selrono.controlapp.dev.energy.totals

import com.selrono.controlapp.dev.energy.model.EnergyTimeUnits

import org.joda.time.Interval

data class EnergyTotalsDateSelectorItem(val units: EnergyTimeUnits, val interval: Interval) : EnergyTotalsListItem()
