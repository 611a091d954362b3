/*
 * Parcelable holder for a single string result. writeToParcel writes only value, and Creator reads
 * it back with readString, asserting it is non-null. The two sides must therefore keep the same
 * field order.
 */
package com.selrono.controlapp.dev.results

import android.os.Parcel
import android.os.Parcelable

data class ResultSampleWrapper(val value: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<ResultSampleWrapper> {
        override fun createFromParcel(parcel: Parcel) = ResultSampleWrapper(parcel.readString()!!)

        override fun newArray(size: Int): Array<ResultSampleWrapper?> = arrayOfNulls(size)
    }
}
