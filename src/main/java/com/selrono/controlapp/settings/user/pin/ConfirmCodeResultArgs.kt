/*
 * Carries whether code confirmation succeeded across a Parcel as one int, 1 or 0; reading treats
 * any nonzero value as true.
 */
package com.selrono.controlapp.settings.user.pin

import android.os.Parcel
import android.os.Parcelable
import com.evrino.mvi.MviArgs

/**
 * success defaults to false, so a result built without arguments reports failure.
 */
class ConfirmCodeResultArgs(val success: Boolean = false) : MviArgs {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (success) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<ConfirmCodeResultArgs> {
        override fun createFromParcel(source: Parcel) = ConfirmCodeResultArgs(source.readInt() != 0)

        override fun newArray(size: Int): Array<ConfirmCodeResultArgs?> = arrayOfNulls(size)
    }
}
