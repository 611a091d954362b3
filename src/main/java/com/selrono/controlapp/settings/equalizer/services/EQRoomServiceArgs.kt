/*
 * Carries the room name, preset id and preset name into the preset screen through a Parcel.
 */
package com.selrono.controlapp.settings.equalizer.services

import android.os.Parcel
import android.os.Parcelable

import com.evrino.mvi.MviArgs

data class EQRoomServiceArgs(
    val roomName: String,
    val presetId: Int,
    val presetName: String
) : MviArgs, Parcelable {

    /**
     * Fields must be read in the order writeToParcel writes them: room name, id, then name. A null
     * string throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(roomName)
        parcel.writeInt(presetId)
        parcel.writeString(presetName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the static field named CREATOR to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<EQRoomServiceArgs> {
        override fun createFromParcel(parcel: Parcel): EQRoomServiceArgs {
            return EQRoomServiceArgs(parcel)
        }

        override fun newArray(size: Int): Array<EQRoomServiceArgs?> {
            return arrayOfNulls(size)
        }
    }

}
