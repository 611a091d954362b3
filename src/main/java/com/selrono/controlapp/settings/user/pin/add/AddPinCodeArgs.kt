/*
 * Carries the user and PIN length into the add-PIN screen, flattening both into a Parcel and
 * rebuilding them by hand.
 */
package com.selrono.controlapp.settings.user.pin.add

import android.os.Parcel
import android.os.Parcelable
import com.selrono.core.data.user.SavantUser
import com.evrino.mvi.MviArgs

data class AddPinCodeArgs(val user: SavantUser, val pinLength: Int = AddPinCodeViewModel.DEFAULT_PIN_LENGTH) : MviArgs {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The user goes first, then pinLength, and createFromParcel reads them back in this same
     * order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(user, flags)
        parcel.writeInt(pinLength)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AddPinCodeArgs> = object : Parcelable.Creator<AddPinCodeArgs> {
            // The !! throws if the parcel yields a null user, so a null user is never rebuilt.
            override fun createFromParcel(parcel: Parcel) = AddPinCodeArgs(
                parcel.readParcelable<SavantUser>(AddPinCodeArgs::class.java.classLoader)!!,
                parcel.readInt()
            )

            override fun newArray(size: Int): Array<AddPinCodeArgs?> {
                return arrayOfNulls(size)
            }
        }
    }
}
