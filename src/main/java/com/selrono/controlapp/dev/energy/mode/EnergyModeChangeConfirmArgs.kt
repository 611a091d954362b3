/*
 * Passes one energy mode as MVI arguments and makes it Parcelable by writing only the enum
 * constant's name, which the CREATOR turns back into the constant.
 */
package com.selrono.controlapp.dev.energy.mode

import android.os.Parcel
import android.os.Parcelable
import com.selrono.controlapp.dev.energy.model.EnergyMode
import com.evrino.mvi.MviArgs

data class EnergyModeChangeConfirmArgs(val energyMode: EnergyMode) : MviArgs, Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EnergyModeChangeConfirmArgs> = object : Parcelable.Creator<EnergyModeChangeConfirmArgs> {
            // Reads the single string that writeToParcel wrote; valueOf throws if no constant has
            // that name.
            override fun createFromParcel(parcel: Parcel) = EnergyModeChangeConfirmArgs(EnergyMode.valueOf(parcel.readString()))

            override fun newArray(size: Int): Array<EnergyModeChangeConfirmArgs?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(energyMode.name)
    }
}
