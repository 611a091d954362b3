/*
 * Drives the energy totals list: each EnergyTotalsListItem subclass gets its own negative
 * view-type constant, and onCreateViewHolder turns that constant back into the matching view
 * holder. The date selector, sort selector and entry holders receive the listeners passed to the
 * constructor, while the header and cost holders get none. areItemsTheSame decides row identity,
 * matching entries by circuit rather than by content.
 */
package com.selrono.controlapp.dev.energy.totals

import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.totals.viewholders.EnergyTotalsCostViewHolder
import com.selrono.controlapp.dev.energy.totals.viewholders.EnergyTotalsDateSelectorViewHolder
import com.selrono.controlapp.dev.energy.totals.viewholders.EnergyTotalsEntryViewHolder
import com.selrono.controlapp.dev.energy.totals.viewholders.EnergyTotalsHeaderViewHolder
import com.selrono.controlapp.dev.energy.totals.viewholders.EnergyTotalsSortSelectorViewHolder
import com.selrono.controlapp.dev.energy.totals.viewholders.OnEnergyTotalEntryItemClickListener
import com.selrono.controlapp.dev.energy.totals.viewholders.OnEnergyTotalsDateSelectorClickListener
import com.selrono.controlapp.dev.energy.totals.viewholders.OnEnergyTotalsSortSelectorClickListener
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class EnergyTotalsAdapter(
    fragment: Fragment,
    private val dateListener: OnEnergyTotalsDateSelectorClickListener,
    private val entryListener: OnEnergyTotalEntryItemClickListener,
    private val sortListener: OnEnergyTotalsSortSelectorClickListener
) : MviListAdapter<EnergyTotalsListItem>(fragment) {

    /**
     * These are the view-type ids. getItemViewType returns them and onCreateViewHolder switches on
     * them, so both must use the same five values.
     */
    companion object {
        private const val ITEM_TYPE_TOTALS_DATE_SELECTOR = -1
        private const val ITEM_TYPE_TOTALS_COST = -2
        private const val ITEM_TYPE_TOTALS_SORT_SELECTOR = -3
        private const val ITEM_TYPE_TOTALS_HEADER = -4
        private const val ITEM_TYPE_TOTALS_ENTRY = -5
    }

    override fun areItemsTheSame(oldItem: EnergyTotalsListItem, newItem: EnergyTotalsListItem): Boolean {
        // Items of different subclasses are never the same row, whatever their fields hold.
        if (oldItem::class != newItem::class) return false

        // Entries are matched by circuitId alone. An entry whose wattHours, label or relativeLevel
        // changed is still reported as the same row.
        if (oldItem is EnergyTotalsEntryItem && newItem is EnergyTotalsEntryItem) {
            return oldItem.circuitId == newItem.circuitId
        }

        // Any other pair of the same subclass falls back to the base adapter's rule.
        return super.areItemsTheSame(oldItem, newItem)
    }

    override fun getItemViewType(position: Int): Int {
        // The when has no else branch, so it compiles only while it covers every
        // EnergyTotalsListItem subclass. Adding a subclass therefore needs a new constant here.
        return when(data[position]) {
            is EnergyTotalsDateSelectorItem -> ITEM_TYPE_TOTALS_DATE_SELECTOR
            is EnergyTotalsCostItem -> ITEM_TYPE_TOTALS_COST
            is EnergyTotalsSortSelectorItem -> ITEM_TYPE_TOTALS_SORT_SELECTOR
            is EnergyTotalsHeaderItem -> ITEM_TYPE_TOTALS_HEADER
            is EnergyTotalsEntryItem -> ITEM_TYPE_TOTALS_ENTRY
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out EnergyTotalsListItem> {
        // Any viewType other than the five constants reaches the else branch and throws
        // IllegalArgumentException.
        return when(viewType) {
            ITEM_TYPE_TOTALS_DATE_SELECTOR -> EnergyTotalsDateSelectorViewHolder(
                parent.inflate(R.layout.listview_item_energy_date_selector),
                dateListener
            )
            ITEM_TYPE_TOTALS_COST -> {
                // The cost row is a FrameLayout built in code from the parent's context instead of
                // being inflated from a layout resource.
                EnergyTotalsCostViewHolder(FrameLayout(parent.context))
            }
            ITEM_TYPE_TOTALS_SORT_SELECTOR -> {
                EnergyTotalsSortSelectorViewHolder(
                    parent.inflate(R.layout.listview_item_energy_totals_sort_selector),
                    sortListener
                )
            }
            ITEM_TYPE_TOTALS_HEADER -> {
                EnergyTotalsHeaderViewHolder(
                    parent.inflate(R.layout.listview_item_energy_total_header))
            }
            ITEM_TYPE_TOTALS_ENTRY -> {
                EnergyTotalsEntryViewHolder(
                    parent.inflate(R.layout.listview_item_energy_total_entry),
                    entryListener
                )
            }
            else -> throw IllegalArgumentException("Invalid view type specified")
        }
    }
}
