/*
 * Carries the selected energy node ids and an optional group id as parcelable screen arguments.
 * writeToParcel writes the list and then the group id, and createFromParcel reads them in that
 * same order, so the two must change together.
 */
package com.selrono.controlapp.dev.energy.history

import android.os.Parcel
import android.os.Parcelable

import com.evrino.mvi.MviArgs

data class EnergyLoadSelectionArgs(val selectedNodeIds: List<String>, val groupId: String?) : MviArgs, Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(selectedNodeIds)
        // A null groupId is written as null and read back as null.
        parcel.writeString(groupId)
    }

    companion object CREATOR : Parcelable.Creator<EnergyLoadSelectionArgs> {
        override fun createFromParcel(parcel: Parcel): EnergyLoadSelectionArgs {
            return EnergyLoadSelectionArgs(parcel.createStringArrayList(), parcel.readString())
        }

        override fun newArray(size: Int): Array<EnergyLoadSelectionArgs?> {
            return arrayOfNulls(size)
        }
    }
}
