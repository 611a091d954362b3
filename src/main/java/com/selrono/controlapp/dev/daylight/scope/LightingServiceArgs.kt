/*
 * Carries an optional room and optional initial tab between screens as Parcelable arguments. The
 * room is written first, then the tab, and createFromParcel reads them back in that same order.
 */
package com.selrono.controlapp.dev.daylight.scope

import android.os.Parcel
import android.os.Parcelable
import com.selrono.core.data.room.Room
import com.evrino.mvi.MviArgs

data class LightingServiceArgs(
    val room: Room?,
    val initialTab: String? = null
) : MviArgs {

    override fun describeContents() = 0

    /**
     * The write order here must match the read order in createFromParcel, or the fields come back
     * swapped or unreadable.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(room, flags)
        parcel.writeString(initialTab)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LightingServiceArgs> = object : Parcelable.Creator<LightingServiceArgs> {
            override fun createFromParcel(parcel: Parcel): LightingServiceArgs {
                // This class's class loader is used to resolve the Room parcelable; a null room
                // reads back as null.
                return LightingServiceArgs(
                    room = parcel.readParcelable(LightingServiceArgs::class.java.classLoader),
                    initialTab = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<LightingServiceArgs?> {
                return arrayOfNulls(size)
            }
        }
    }
}
