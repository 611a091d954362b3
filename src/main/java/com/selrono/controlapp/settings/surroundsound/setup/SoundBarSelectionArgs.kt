/*
 * Parcelable MVI arguments carrying a Service and a SoundBarType, with the enum written by its
 * name.
 */
package com.selrono.controlapp.settings.surroundsound.setup

import android.os.Parcel
import android.os.Parcelable
import com.selrono.controlapp.settings.surroundsound.services.SoundBarType
import com.selrono.core.data.service.Service
import com.evrino.mvi.MviArgs

data class SoundBarSelectionArgs(val service: Service, val soundBarType: SoundBarType) : MviArgs {
    /**
     * Reads fields in writeToParcel's order; the !! calls throw on a null value, and valueOf
     * throws for an unknown name.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(SoundBarSelectionArgs::class.java.classLoader)!!,
        SoundBarType.valueOf(parcel.readString()!!)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(service, flags)
        dest.writeString(soundBarType.name)
    }

    companion object CREATOR : Parcelable.Creator<SoundBarSelectionArgs> {
        override fun createFromParcel(parcel: Parcel) = SoundBarSelectionArgs(parcel)
        override fun newArray(size: Int) = arrayOfNulls<SoundBarSelectionArgs>(size)
    }
}
