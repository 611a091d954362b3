/*
 * Carries the zone name for the speaker selection screen and writes it to a parcel by hand as a
 * single string.
 */
package com.selrono.controlapp.settings.speakerconfigsettings.speakers

import android.os.Parcel
import android.os.Parcelable
import com.evrino.mvi.MviArgs

data class SpeakerSelectionArgs(
    val zone: String
) : MviArgs {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SpeakerSelectionArgs> = object : Parcelable.Creator<SpeakerSelectionArgs> {
            override fun createFromParcel(parcel: Parcel): SpeakerSelectionArgs {
                // Reads back the one string written by writeToParcel, and the !! throws if the
                // parcel holds null there.
                return SpeakerSelectionArgs(parcel.readString()!!)
            }
            override fun newArray(size: Int): Array<SpeakerSelectionArgs?> {
                return arrayOfNulls(size)
            }
        }
    }
    override fun describeContents(): Int = 0
    /**
     * Must write the same fields, in the same order, that createFromParcel reads.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(zone)
    }
}
