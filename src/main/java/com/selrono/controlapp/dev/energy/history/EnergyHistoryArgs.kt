/*
 * Parcelable MVI arguments naming the time units and target node, with an optional label and title
 * and defaulted single-node and display-mode flags.
 */
package com.selrono.controlapp.dev.energy.history

import android.os.Parcelable
import com.selrono.controlapp.dev.energy.model.EnergyTimeUnits
import com.evrino.mvi.MviArgs
import kotlinx.android.parcel.Parcelize

@Parcelize
data class EnergyHistoryArgs(
    val units: EnergyTimeUnits,
    val nodeId: String,
    val nodeLabel: String? = null,
    val title: String? = null,
    val isSingleNode: Boolean = false,
    val displayMode: EnergyHistoryDisplayMode = EnergyHistoryDisplayMode.POWER
): MviArgs, Parcelable
