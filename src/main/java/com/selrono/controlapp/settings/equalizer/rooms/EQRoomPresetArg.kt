/*
 * Parcelable arguments carrying the preset's id and name into the room list.
 */
package com.selrono.controlapp.settings.equalizer.rooms

import com.evrino.mvi.MviArgs
import kotlinx.android.parcel.Parcelize

@Parcelize
data class EQRoomPresetArg(
    val presetId: Int,
    val presetName: String
) : MviArgs
