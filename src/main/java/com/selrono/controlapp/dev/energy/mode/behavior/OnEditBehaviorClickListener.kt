/*
 * Receives a tapped behavior row; the fragment implements it to change the selection.
 */
package com.selrono.controlapp.dev.energy.mode.behavior

interface OnEditBehaviorClickListener {
    fun onBehaviorModeClicked(item: EnergyModeBehaviorListItem)
}
