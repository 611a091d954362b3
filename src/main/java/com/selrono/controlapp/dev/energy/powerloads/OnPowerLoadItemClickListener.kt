/*
 * Callbacks for taps on a load's ellipsis or on a zone header.
 */
package com.selrono.controlapp.dev.energy.powerloads

interface OnPowerLoadItemClickListener {
    fun onPowerLoadClicked(load: EnergyPowerLoadItem)
    fun onPowerLoadZoneClicked(zone: EnergyPowerLoadZoneItem)
}
