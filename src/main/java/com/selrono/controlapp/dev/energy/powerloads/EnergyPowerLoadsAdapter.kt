/*
 * Lists zone headers and power load rows in one adapter, mapping each item class to a view type, a
 * layout and a holder, and every holder shares one click listener. When diffing, two items count
 * as the same only if their classes match and their zoneId or id matches.
 */
package com.selrono.controlapp.dev.energy.powerloads

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class EnergyPowerLoadsAdapter(fragment: Fragment, private val listener: OnPowerLoadItemClickListener)
        : MviListAdapter<EnergyPowerLoadListItem>(fragment)
{
    override fun areItemsTheSame(
            oldItem: EnergyPowerLoadListItem, newItem: EnergyPowerLoadListItem
    ): Boolean {
        // A zone and a load never match, even when their ids are equal.
        if(oldItem::class != newItem::class) return false
        return when {
            oldItem is EnergyPowerLoadZoneItem && newItem is EnergyPowerLoadZoneItem -> oldItem.zoneId == newItem.zoneId
            oldItem is EnergyPowerLoadItem && newItem is EnergyPowerLoadItem -> oldItem.id == newItem.id
            else -> super.areItemsTheSame(oldItem, newItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : MviListViewHolder<out EnergyPowerLoadListItem>
    {
        // An unknown view type throws IllegalArgumentException instead of returning a holder.
        return when (viewType) {
            ITEM_TYPE_ZONE -> {
                val view =
                        parent.inflate(R.layout.listview_item_energy_power_load_zone)
                EnergyPowerLoadZoneViewHolder(view, listener)
            }
            ITEM_TYPE_LOAD -> {
                val view =
                        parent.inflate(R.layout.listview_item_energy_power_load)
                EnergyPowerLoadViewHolder(view, listener)
            }
            else -> throw IllegalArgumentException("Invalid view type specified")
        }
    }

    override fun getItemViewType(position: Int): Int {
        // This when is exhaustive over the sealed class, so a new subclass will not compile here
        // until it is given a view type.
        return when(data[position]) {
            is EnergyPowerLoadZoneItem -> ITEM_TYPE_ZONE
            is EnergyPowerLoadItem -> ITEM_TYPE_LOAD
        }
    }

    companion object {
        private const val ITEM_TYPE_ZONE = -1
        private const val ITEM_TYPE_LOAD = -2
    }
}
