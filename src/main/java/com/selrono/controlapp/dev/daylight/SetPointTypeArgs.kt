/*
 * Carries one daylight set point type between screens as a parcelable argument by writing the enum
 * constant's name.
 */
package com.selrono.controlapp.dev.daylight

import android.os.Parcel
import android.os.Parcelable
import com.selrono.controlapp.dev.daylight.model.DaylightSetPointType
import com.evrino.mvi.MviArgs

data class SetPointTypeArgs(
        val setPointType: DaylightSetPointType
) : MviArgs {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // createFromParcel maps this name back with valueOf, which throws if no constant has that
        // name.
        dest.writeString(setPointType.name)
    }

    companion object CREATOR : Parcelable.Creator<SetPointTypeArgs> {
        override fun createFromParcel(parcel: Parcel): SetPointTypeArgs {
            return SetPointTypeArgs(DaylightSetPointType.valueOf(parcel.readString()))
        }

        override fun newArray(size: Int): Array<SetPointTypeArgs?> {
            return arrayOfNulls(size)
        }
    }
}
