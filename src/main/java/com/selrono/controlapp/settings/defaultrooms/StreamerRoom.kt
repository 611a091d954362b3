/*
 * Holds a room id, a volume and a service, and makes them Parcelable. Fields are written as a
 * string, an int and then the service, and the Creator reads them back in exactly that order.
 */
package com.selrono.controlapp.settings.defaultrooms

import android.os.Parcel
import android.os.Parcelable

import com.selrono.core.data.service.Service

data class StreamerRoom (
    val roomId: String,
    val volume: Int,
    val service: Service
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(roomId)
        dest.writeInt(volume)
        dest.writeParcelable(service, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StreamerRoom> = Creator()
    }

    class Creator : Parcelable.Creator<StreamerRoom> {
        /**
         * Both the room id and the service are force-unwrapped, so a null read for either throws
         * instead of building a room.
         */
        override fun createFromParcel(parcel: Parcel): StreamerRoom = StreamerRoom(
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readParcelable<Service>(StreamerRoom::class.java.classLoader)!!
        )

        override fun newArray(size: Int): Array<StreamerRoom?> {
            return arrayOfNulls(size)
        }
    }
}
