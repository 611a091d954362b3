/*
 * RecyclerView adapter for a list of rooms and their lighting loads. The presenter decides each
 * row's view type, and two holder classes inflate and bind the header rows and load rows.
 */
package com.selrono.controlapp.services.lighting.distribution

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selrono.controlapp.R
import com.selrono.controlapp.common.RecyclerAdapter
import com.selrono.controlapp.view.SlidingHolder
import com.selrono.controlapp.view.listitems.MultiTextListItemView
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView

class LightingDistributionAdapter : RecyclerAdapter<SlidingHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SlidingHolder {
        return when (viewType) {
            // view type 0 is a room header
            0 -> HeaderHolder(LayoutInflater.from(parent.context).inflate(R.layout.lighting_distribution_row_header_item,parent,false))
            else -> LoadHolder(LayoutInflater.from(parent.context).inflate(R.layout.lighting_distribution_row_item,parent,false))
        }
    }

    /**
     * Delegated to the presenter: 0 selects a room header, and any other value selects a load row.
     */
    override fun getItemViewType(position: Int): Int {
        return presenter.getItemViewType(position)
    }

    class LoadHolder(itemView: View) : SlidingHolder(itemView) {
        /**
         * The cast assumes the root of the inflated row layout is a SelectableTextListItemView.
         * Any other root type throws ClassCastException when the holder is created.
         */
        var lightItemView = itemView as SelectableTextListItemView

        fun bind(loadName: String, isChecked: Boolean) {
            lightItemView.setTitle(loadName)
            lightItemView.isChecked = isChecked
            // The compound button is disabled on every bind, so the row shows its checked state
            // but the button itself cannot be used to change it.
            lightItemView.setCompoundButtonEnabled(false)
        }
    }

    class HeaderHolder(itemView: View) : SlidingHolder(itemView) {
        /**
         * Same cast rule as for load rows: the header layout's root must be a
         * MultiTextListItemView.
         */
        var roomItemView = itemView as MultiTextListItemView


        fun bind(roomName: String) {
            roomItemView.setTitle(roomName)
            roomItemView.setRightTextSingleLine(true)
        }
    }
}
