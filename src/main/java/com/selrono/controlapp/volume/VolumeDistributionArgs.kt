/*
 * Parcelable MviArgs carrying a single device identifier string.
 */
package com.selrono.controlapp.volume

import com.evrino.mvi.MviArgs
import kotlinx.android.parcel.Parcelize

@Parcelize
data class VolumeDistributionArgs(val deviceIdentifier: String): MviArgs
