/*
 * Parcelable record pairing a device with its endpoint rooms; avAlias defaults to the device's AV
 * service alias unless one is given.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints

import android.os.Parcelable
import com.selrono.core.data.SavantDevice
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SpotifyEndpointStreamer(
    val device: SavantDevice,
    val endpointRooms: List<SpotifyEndpointRoom>,
    val avAlias: String? = device.avService.serviceAlias
) : Parcelable
