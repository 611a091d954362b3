/*
 * Carries the group identity, time units, start and end timestamps and sort method for the totals
 * screen. It flattens them into a Parcel and rebuilds them through the CREATOR field.
 */
package com.selrono.controlapp.dev.energy.totals

import android.os.Parcel
import android.os.Parcelable
import com.selrono.controlapp.dev.energy.model.EnergyTimeUnits
import com.selrono.controlapp.dev.energy.model.EnergyTotalsSortMethod
import com.evrino.mvi.MviArgs

data class EnergyUsageTotalsArgs(
    val groupId: String,
    val groupLabel: String,
    val units: EnergyTimeUnits,
    val startTimestamp: Long,
    val endTimestamp: Long,
    val sortMethod: EnergyTotalsSortMethod = EnergyTotalsSortMethod.POWER
) : MviArgs {

    /**
     * Enums are written by name, and the field order here must match the read order in
     * createFromParcel exactly, or values land in the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(groupId)
        parcel.writeString(groupLabel)
        parcel.writeString(units.name)
        parcel.writeLong(startTimestamp)
        parcel.writeLong(endTimestamp)
        parcel.writeString(sortMethod.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<EnergyUsageTotalsArgs> {
        /**
         * Reads the fields in write order, and valueOf throws if a stored enum name no longer
         * exists.
         */
        override fun createFromParcel(parcel: Parcel): EnergyUsageTotalsArgs? {
            return EnergyUsageTotalsArgs(
                parcel.readString(),
                parcel.readString(),
                EnergyTimeUnits.valueOf(parcel.readString()),
                parcel.readLong(),
                parcel.readLong(),
                EnergyTotalsSortMethod.valueOf(parcel.readString())
            )
        }

        override fun newArray(size: Int): Array<EnergyUsageTotalsArgs?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by that name when
         * unparceling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<EnergyUsageTotalsArgs> = Creator()
    }
}
