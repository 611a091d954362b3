/*
 * Holds a mutable list of control items for a RecyclerView, refreshing every row on each add or
 * clear, and keeps a listener that row holders call back into.
 */
package com.selrono.controlapp.nowplaying.volume

import androidx.recyclerview.widget.RecyclerView

import com.selrono.controlapp.rooms.NowPlayingItem

abstract class BaseControlsAdapter<T> internal constructor() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    protected var controlItems: MutableList<T> = mutableListOf()

    var controlListener: OnVolumeControlsListener? = null

    override fun getItemCount(): Int {
        return controlItems.size
    }

    fun add(item: T) {
        controlItems.add(item)
        notifyDataSetChanged()
    }

    fun clear() {
        controlItems.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns null only for -1 (RecyclerView's NO_POSITION); any other index outside the list
     * throws.
     */
    fun getItem(index: Int) : T? {
        return if(index != -1) {
            controlItems[index]
        } else null

    }

    /**
     * Returns the backing list itself, not a copy, so it reflects later add and clear calls.
     */
    fun getItems(): List<T> {
        return controlItems
    }

    fun indexOf(item: T) = controlItems.indexOf(item)

    fun setListener(listener: OnVolumeControlsListener) {
        controlListener = listener
    }

    interface OnVolumeControlsListener : VolumeControlsListener {
        fun onPlayingItemPowerClicked(item: NowPlayingItem)
    }

}
