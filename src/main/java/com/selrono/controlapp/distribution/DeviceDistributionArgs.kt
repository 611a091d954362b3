/*
 * Holds a nullable room and a device identifier as MVI arguments, and writes them to and reads
 * them from a Parcel.
 */
package com.selrono.controlapp.distribution

import android.os.Parcel
import android.os.Parcelable
import com.selrono.core.data.room.Room
import com.evrino.mvi.MviArgs

data class DeviceDistributionArgs(
    val room: Room?,
    val deviceIdentifier: String
): MviArgs, Parcelable {

    /**
     * Reads the fields in the order writeToParcel writes them, room first; a null room comes back
     * as null, but a missing identifier throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(DeviceDistributionArgs::class.java.classLoader),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(room, flags)
        parcel.writeString(deviceIdentifier)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through the static CREATOR field, which a companion object with
     * this name provides.
     */
    companion object CREATOR : Parcelable.Creator<DeviceDistributionArgs> {
        override fun createFromParcel(parcel: Parcel): DeviceDistributionArgs {
            return DeviceDistributionArgs(parcel)
        }

        override fun newArray(size: Int): Array<DeviceDistributionArgs?> {
            return arrayOfNulls(size)
        }
    }
}
