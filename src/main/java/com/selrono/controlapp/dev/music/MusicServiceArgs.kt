/*
 * Holds the device, room, component, zone and alias values as MVI arguments that can travel
 * through an Android Parcel. The constructor that takes a Parcel reads fields in the same order
 * writeToParcel writes them, with the boolean as an int and the optional room as a nested
 * parcelable.
 */
package com.selrono.controlapp.dev.music

import android.os.Parcel
import android.os.Parcelable

import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.evrino.mvi.MviArgs

data class MusicServiceArgs(
        val deviceIdentifier: String,
        val needsDistribution: Boolean,
        val room: Room? = null,
        val component: String,
        val logicalComponent: String,
        val zone: String,
        val groupAlias: String,
        val serviceAlias: String
) : MviArgs, Parcelable {

    /**
     * Built once on first access from a fixed service ID; only component, logicalComponent and
     * zone are copied onto it, so the aliases don't affect it.
     */
    val requestService: Service by lazy {
        Service.fromServiceID("SVC_AV_SAVANTMUSIC").also {
            it.component = component
            it.logicalComponent = logicalComponent
            it.zone = zone
        }
    }

    /**
     * Every string is asserted non-null, so a parcel holding a null string throws here.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readParcelable(MusicServiceArgs::class.java.classLoader),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceIdentifier)
        // The reader treats any nonzero int as true.
        parcel.writeInt(if (needsDistribution) 1 else 0)
        parcel.writeParcelable(room, flags)
        parcel.writeString(component)
        parcel.writeString(logicalComponent)
        parcel.writeString(zone)
        parcel.writeString(groupAlias)
        parcel.writeString(serviceAlias)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android can find the creator when rebuilding this class from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<MusicServiceArgs> {
        override fun createFromParcel(parcel: Parcel): MusicServiceArgs {
            return MusicServiceArgs(parcel)
        }

        override fun newArray(size: Int): Array<MusicServiceArgs?> {
            return arrayOfNulls(size)
        }
    }
}
