/*
 * Parcelable arguments for the donut screen: the usage type is required, the group id and label
 * default to null, and the dashboard flag defaults to false.
 */
package com.selrono.controlapp.dev.energy.donut

import com.selrono.controlapp.dev.energy.model.EnergyUsageType
import com.evrino.mvi.MviArgs
import kotlinx.android.parcel.Parcelize

@Parcelize
data class EnergyUsageDonutArgs(
        val type: EnergyUsageType,
        val groupId: String? = null,
        val groupLabel: String? = null,
        val energyDashboard: Boolean = false
) : MviArgs
