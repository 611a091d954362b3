/*
 * Carries whether the user has a PIN across a Parcel as one int, 1 or 0; any nonzero value reads
 * back as true.
 */
package com.selrono.controlapp.settings.user.pin

import android.os.Parcel
import android.os.Parcelable
import com.evrino.mvi.MviArgs

/**
 * userHasPin has no default, so every caller must state it.
 */
class PinCodeResultArgs(val userHasPin: Boolean) : MviArgs {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (userHasPin) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<PinCodeResultArgs> {
        override fun createFromParcel(source: Parcel) = PinCodeResultArgs(source.readInt() != 0)

        override fun newArray(size: Int): Array<PinCodeResultArgs?> = arrayOfNulls(size)
    }
}
