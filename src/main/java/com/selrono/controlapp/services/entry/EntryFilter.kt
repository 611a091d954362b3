/*
 * Bundles a date-time range, an all-day flag, a list of event type names and a protected flag so
 * they can be passed between Android components as a Parcelable. writeToParcel and
 * Creator.createFromParcel must stay in step, since a Parcel has no field names: both handle the
 * start string, end string, allDay, the type count and its strings, then protected, in that order.
 */
package com.selrono.controlapp.services.entry

import android.os.Parcel
import android.os.Parcelable

data class EntryFilter(var isoStartDateTime: String = "",
                       var isoEndDateTime: String = "",
                       var allDay: Boolean = true,
                       val eventTypes: ArrayList<String> = ArrayList(),
                       var protected: Boolean = false) : Parcelable {

    override fun describeContents(): Int { return 0 }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(isoStartDateTime)
        parcel.writeString(isoEndDateTime)
        // Booleans are stored as 1 or 0, and reading treats any nonzero value as true.
        parcel.writeInt(if (allDay) 1 else 0)
        // The count precedes the strings so the reader knows how many to read; for example
        // ["a","b"] writes 2, "a", "b".
        parcel.writeInt(eventTypes.size)
        eventTypes.forEach { parcel.writeString(it) }
        parcel.writeInt(if(protected) 1 else 0)
    }

    class Creator : Parcelable.Creator<EntryFilter> {
        override fun createFromParcel(parcel: Parcel): EntryFilter {
            // The !! throws if the parcel holds a null string at this position.
            val isoStartDateTime = parcel.readString()!!
            val isoEndDateTime = parcel.readString()!!
            val allDay = parcel.readInt() != 0
            val size = parcel.readInt()
            val eventTypes = ArrayList<String>(size)
            repeat(size) { eventTypes.add(parcel.readString()!!) }
            val protected = parcel.readInt() != 0
            return EntryFilter(isoStartDateTime, isoEndDateTime, allDay, eventTypes, protected)
        }

        override fun newArray(size: Int): Array<EntryFilter?> { return arrayOfNulls(size) }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<EntryFilter> = Creator()
    }

    override fun toString(): String {
        return "EntryFilter(isoStartDateTime=$isoStartDateTime, isoEndDateTime=$isoEndDateTime, allDay=$allDay, eventTypes=${eventTypes}, protected=${protected})"
    }
}
