/*
 * Shows energy tree nodes as checkable list rows and passes each row tap to a listener with the
 * row position and the bound item. Each view holder inflates the same row layout and, on bind,
 * picks the title from the node id, sets the icon from the node's icon key and sets the checkbox
 * from the item's selected flag. The adapter does not change selection itself, so the checkbox
 * only updates when a new item is bound.
 */
package com.selrono.controlapp.dev.energy.history

import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.model.EnergyTreeNode
import com.selrono.controlapp.dev.energy.utils.EnergyViewUtils
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder
import com.evrino.mvi.views.SelectableListItem
import kotlinx.android.synthetic.main.listview_item_energy_load_selection.view.*

class EnergyLoadSelectionAdapter(
    fragment: Fragment,
    private val totalNodeId: String,
    private val listener: OnEnergyLoadItemClickListener
) : MviListAdapter<SelectableListItem<EnergyTreeNode>>(fragment) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MviListViewHolder<out SelectableListItem<EnergyTreeNode>> {
        val view = parent.inflate(R.layout.listview_item_energy_load_selection)
        return EnergyLoadSelectionViewHolder(view)
    }

    // Declared inner so each holder can read the adapter's totalNodeId and listener.
    inner class EnergyLoadSelectionViewHolder(itemView: View) :
        MviListViewHolder<SelectableListItem<EnergyTreeNode>>(itemView) {

        override fun onBind(item: SelectableListItem<EnergyTreeNode>) {
            // The two fixed ids are checked before totalNodeId, so if totalNodeId equals one of
            // them, the grid or total consumption title wins; any other node shows its own label.
            if (item.data.id == TOTAL_NET_FEED) {
                containerView.titleTextView.text = context.getString(R.string.grid)
            } else if (item.data.id == TOTAL_CONSUMPTION) {
                containerView.titleTextView.text = context.getString(R.string.total_consumption)
            } else if (item.data.id == totalNodeId) {
                containerView.titleTextView.text = context.getString(R.string.total)
            } else {
                containerView.titleTextView.text = item.data.label
            }

            containerView.iconImageView.setImageResource(EnergyViewUtils.getIconResource(item.data.iconKey))
            // Set on every bind so a recycled row never keeps the checked state of the item it
            // showed before.
            containerView.checkBox.isChecked = item.selected
        }

        init {
            itemView.setOnClickListener {
                // While boundItem is null the tap is ignored.
                boundItem?.let {
                    listener.toggleSelection(adapterPosition, it)
                }
            }
        }
    }

    companion object {
        private const val TOTAL_NET_FEED = "Energy.Total.Net"
        private const val TOTAL_CONSUMPTION = "Energy.Total.Consumption"
    }
}
