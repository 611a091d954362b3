/*
 * Parcelable result that holds one selected flag per day and writes the count followed by one int
 * per flag.
 */
package com.selrono.controlapp.dev.daylight.days

import android.os.Parcel
import android.os.Parcelable
import com.evrino.mvi.MviArgs

data class DaySelectionResults(
        val selectedDays: List<Boolean>
) : MviArgs {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count goes first so that createFromParcel knows how many flags to read back.
        dest.writeInt(selectedDays.size)
        selectedDays.forEach { dest.writeInt(if (it) 1 else 0) }
    }

    companion object CREATOR : Parcelable.Creator<DaySelectionResults> {
        override fun createFromParcel(parcel: Parcel): DaySelectionResults {
            // Reads the count, then that many ints, and any nonzero int becomes true, so the
            // values 2, 1, 0 give [true, false].
            val size = parcel.readInt()
            val selectedDays = ArrayList<Boolean>(size)
            (1..size).forEach { selectedDays.add(parcel.readInt() != 0) }
            return DaySelectionResults(selectedDays)
        }

        override fun newArray(size: Int): Array<DaySelectionResults?> {
            return arrayOfNulls(size)
        }
    }
}
