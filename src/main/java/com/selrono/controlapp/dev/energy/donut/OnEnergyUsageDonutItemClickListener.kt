/*
 * Receives the donut row a user tapped; only rows with children are clickable.
 */
package com.selrono.controlapp.dev.energy.donut

interface OnEnergyUsageDonutItemClickListener {
  fun onItemClicked(item: EnergyUsageDonutListItem)
}
