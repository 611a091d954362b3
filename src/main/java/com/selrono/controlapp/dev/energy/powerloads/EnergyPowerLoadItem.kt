/*
 * One power load row with display fields, wattage and an on/off state that starts Uninitialized.
 */
package com.selrono.controlapp.dev.energy.powerloads

import com.evrino.mvi.Async
import com.evrino.mvi.Success
import com.evrino.mvi.Uninitialized

data class EnergyPowerLoadItem(
        val id: String,
        val groupId: String,
        val label: String,
        val iconKey: String,
        val zoneId: String?,
        val watts: Int = 0,
        val active: Async<Boolean> = Uninitialized
) : EnergyPowerLoadListItem() {
    /**
     * Both flags are false unless active is Success, so a state that has not loaded is neither
     * active nor inactive.
     */
    val isActive: Boolean get() = active is Success && active.invoke() == true
    val isInactive: Boolean get() = active is Success && active.invoke() == false
}
