/*
 * Pairs one device with its default rooms, and is parcelable so it can serve as MVI arguments.
 */
package com.selrono.controlapp.settings.defaultrooms.streamers

import com.selrono.controlapp.settings.defaultrooms.StreamerRoom
import com.selrono.core.data.SavantDevice
import com.evrino.mvi.MviArgs
import kotlinx.android.parcel.Parcelize

@Parcelize
data class StreamerItem(
    val device: SavantDevice,
    val defaultRooms: List<StreamerRoom>
) : MviArgs
