/*
 * Binds legend rows for an energy history list and reports taps on them to a listener. Each row's
 * label is chosen by matching the item id against two fixed ids and the total node id, and falls
 * back to the item's own label. The icon comes from EnergyViewUtils by iconKey and is tinted with
 * the item's color resource. Rows are matched by id alone.
 */
package com.selrono.controlapp.dev.energy.history

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.utils.EnergyViewUtils
import com.selrono.style.text.SavantFontTextView
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class EnergyHistoryLegendAdapter(
    fragment: Fragment,
    private val totalNodeId: String,
    private val totalNodeLabel: String,
    private val isSingleNode: Boolean,
    private val listener: OnEnergyHistoryLegendClickListener
) : MviListAdapter<EnergyHistoryLegendItem>(fragment) {

    companion object {
        private const val TOTAL_CONSUMPTION = "Energy.Total.Consumption"
        private const val TOTAL_NET_FEED = "Energy.Total.Net"
    }

    /**
     * Two items count as the same row whenever their ids match, even if label, icon or color
     * differ.
     */
    override fun areItemsTheSame(oldItem: EnergyHistoryLegendItem, newItem: EnergyHistoryLegendItem): Boolean {
        return oldItem.id == newItem.id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out EnergyHistoryLegendItem> {
        val view = parent.inflate(R.layout.listview_item_energy_history_legend)
        return EnergyHistoryLegendViewHolder(view)
    }

    inner class EnergyHistoryLegendViewHolder(itemView: View) : MviListViewHolder<EnergyHistoryLegendItem>(itemView) {

        init {
            // One listener per holder reads boundItem at tap time, so it reports whichever item is
            // bound at that moment. A tap before any bind does nothing.
            itemView.setOnClickListener {
                boundItem?.let { listener.onLegendItemClicked(it) }
            }
        }

        override fun onBind(item: EnergyHistoryLegendItem) {
            // Branch order matters: if totalNodeId equals one of the two fixed ids, the earlier
            // fixed-id branch wins and the single-node rule is never reached.
            when (item.id) {
                TOTAL_NET_FEED -> containerView.findViewById<SavantFontTextView>(R.id.labelTextView).text =
                    context.getString(R.string.grid)
                TOTAL_CONSUMPTION -> containerView.findViewById<SavantFontTextView>(R.id.labelTextView).text =
                    context.getString(R.string.total_consumption)
                // The total node shows the caller's label only in single-node mode. Otherwise it
                // shows the generic total string.
                totalNodeId -> if (isSingleNode) {
                    containerView.findViewById<SavantFontTextView>(R.id.labelTextView).text =
                        totalNodeLabel
                } else {
                    containerView.findViewById<SavantFontTextView>(R.id.labelTextView).text =
                        context.getString(R.string.total)
                }
                else -> containerView.findViewById<SavantFontTextView>(R.id.labelTextView).text =
                    item.label
            }

            containerView.findViewById<ImageView>(R.id.iconImageView).setImageResource(
                EnergyViewUtils.getIconResource(item.iconKey)
            )

            // colorRes must be a color resource id. It is resolved against the holder's context
            // and applied as a tint to the icon set just above.
            ImageViewCompat.setImageTintList(
                containerView.findViewById(R.id.iconImageView),
                ColorStateList.valueOf(ContextCompat.getColor(context, item.colorRes))
            )
        }
    }
}
