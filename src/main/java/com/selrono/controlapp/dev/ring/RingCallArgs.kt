/*
 * Bundles a service and two flags as parcelable MVI arguments, and derives cameraId and
 * componentId from the service.
 */
package com.selrono.controlapp.dev.ring

import android.os.Parcel
import android.os.Parcelable

import com.selrono.core.data.service.Service
import com.evrino.mvi.MviArgs

data class RingCallArgs(val service: Service, val autoLaunch: Boolean, val isCameraFeed: Boolean) : MviArgs {

    /**
     * Joins component and logicalComponent with a dot, so "a" and "b" give "a.b".
     */
    val cameraId = service.component + '.' + service.logicalComponent
    val componentId = service.edmComponentID ?: ""

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, parcelFlags: Int) {
        dest.writeParcelable(service, parcelFlags)
        // Booleans are written as ints, 1 or 0, and createFromParcel must read them in the same
        // order: service, autoLaunch, isCameraFeed.
        dest.writeInt(if (autoLaunch) 1 else 0)
        dest.writeInt(if (isCameraFeed) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<RingCallArgs> {
        override fun createFromParcel(`in`: Parcel): RingCallArgs =
            RingCallArgs(`in`.readParcelable(RingCallArgs::class.java.classLoader)!!, `in`.readInt() != 0, `in`.readInt() != 0)
        override fun newArray(size: Int): Array<RingCallArgs?> = arrayOfNulls(size)
    }
}
