/*
 * Holds a parent MediaItem, the child items loaded under it and a paging offset, and can be
 * written to and rebuilt from a Parcel. setItems replaces the whole list and reports itemsReset,
 * while appendItems adds to the end and reports only the new range. The offset changes only
 * through the increment, rollback and clear methods and is never derived from the list size.
 */
package com.selrono.elements.media

import android.os.Parcel
import android.os.Parcelable

import com.selrono.control.media.MediaItem

class MediaLibraryResults(val parent: MediaItem, val items: ArrayList<MediaItem> = ArrayList()) : Parcelable {
    var offset = 0
        private set

    private var listener: OnMediaLibraryResultsChangeListener? = null

    /**
     * Reads in the same order writeToParcel writes (parent, then items, then offset); a null
     * parent throws because of the non-null assertion.
     */
    constructor(parcel: Parcel) : this(parcel.readParcelable<MediaItem>(MediaItem::class.java.classLoader)!!) {
        parcel.readTypedList(items, MediaItem.CREATOR)
        offset = parcel.readInt()
    }

    interface OnMediaLibraryResultsChangeListener {
        fun itemsReset()
        fun itemsAppended(startPosition: Int, count: Int)
    }

    fun setListener(listener: OnMediaLibraryResultsChangeListener?) {
        this.listener = listener
    }

    fun setItems(items: List<MediaItem>) {
        this.items.clear()
        this.items.addAll(items)
        listener?.itemsReset()
    }

    fun appendItems(items: List<MediaItem>) {
        // The position is the size before adding, so 20 existing items plus 10 new ones reports
        // itemsAppended(20, 10).
        val startPosition = this.items.size
        this.items.addAll(items)
        listener?.itemsAppended(startPosition, items.size)
    }

    /**
     * Clamps at zero, so an offset of 5 rolled back by 8 becomes 0 rather than -3.
     */
    fun rollbackOffset(value: Int) { offset = Math.max(offset - value, 0) }
    fun clearOffset() { offset = 0 }
    fun incrementOffset(value: Int) { offset += value }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(parent, flags)
        parcel.writeTypedList(items)
        parcel.writeInt(offset)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MediaLibraryResults> {
        override fun createFromParcel(parcel: Parcel): MediaLibraryResults {
            return MediaLibraryResults(parcel)
        }

        override fun newArray(size: Int): Array<MediaLibraryResults?> {
            return arrayOfNulls(size)
        }
    }

}
