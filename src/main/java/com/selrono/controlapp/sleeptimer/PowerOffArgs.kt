/*
 * Packs an optional room and a device identifier into a Parcel, room first and then the
 * identifier.
 */
package com.selrono.controlapp.sleeptimer

import android.os.Parcel
import android.os.Parcelable
import com.selrono.core.data.room.Room
import com.evrino.mvi.MviArgs

data class PowerOffArgs(val room: Room?, val deviceIdentifier: String) : MviArgs {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(room, flags)
        parcel.writeString(deviceIdentifier)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<PowerOffArgs> {
        override fun createFromParcel(parcel: Parcel): PowerOffArgs {
            // Fields are read in the same order they were written. The !! throws if the identifier
            // comes back null.
            return PowerOffArgs(
                parcel.readParcelable(PowerOffArgs::class.java.classLoader),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PowerOffArgs?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as the static field that Android looks up when it rebuilds a
         * Parcelable.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PowerOffArgs> = Creator()
    }
}
