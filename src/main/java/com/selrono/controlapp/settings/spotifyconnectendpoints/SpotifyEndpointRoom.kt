/*
 * Describes a room that can be picked for an endpoint and implements Parcelable by hand, writing
 * and reading fields in one fixed order.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints

import android.os.Parcel
import android.os.Parcelable

import com.selrono.core.data.service.Service

data class SpotifyEndpointRoom(
    val name: String,
    val isSelected: Boolean,
    val volume: Int,
    val service: Service,
    val volumeType: SpotifyEndpointVolumeType
): Parcelable {

    /**
     * Write order must match createFromParcel exactly: isSelected travels as 1 or 0, and
     * volumeType travels as its enum constant name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeInt(volume)
        parcel.writeParcelable(service, flags)
        parcel.writeString(volumeType.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A companion object named CREATOR becomes a static CREATOR field on the class, which is where
     * Android looks for the creator.
     */
    companion object CREATOR : Parcelable.Creator<SpotifyEndpointRoom> {
        override fun createFromParcel(parcel: Parcel): SpotifyEndpointRoom {
            // Reads fields in the order they were written; valueOf throws if the stored name
            // matches no SpotifyEndpointVolumeType constant.
            return SpotifyEndpointRoom(
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readParcelable(SpotifyEndpointRoom::class.java.classLoader),
                SpotifyEndpointVolumeType.valueOf(parcel.readString())
            )
        }

        override fun newArray(size: Int): Array<SpotifyEndpointRoom?> {
            return arrayOfNulls(size)
        }
    }
}
