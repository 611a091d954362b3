/*
 * Shows energy usage entries as list rows, each with an icon, a label, a formatted wattage and a
 * colored circle taken from the consumption or production palette chosen when the adapter is
 * built. Only rows whose item has children are clickable and show the group marker. A click passes
 * the item currently bound to the row on to the listener. Rows are matched by id for diffing, and
 * moves are detected.
 */
package com.selrono.controlapp.dev.energy.donut

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.model.EnergyUsageType
import com.selrono.controlapp.dev.energy.utils.EnergyNumberUtils
import com.selrono.controlapp.dev.energy.utils.EnergyViewUtils
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder
import kotlinx.android.synthetic.main.listview_item_energy_usage_entry.view.*

class EnergyUsageDonutAdapter(
        fragment: Fragment,
        private val listener: OnEnergyUsageDonutItemClickListener,
        private val type: EnergyUsageType
) : MviListAdapter<EnergyUsageDonutListItem>(fragment) {

  override val detectMoves = true

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out EnergyUsageDonutListItem> {
    return EnergyUsageViewHolder(parent.inflate(R.layout.listview_item_energy_usage_entry))
  }

  // Rows are matched by id alone, so an entry whose label or watts change is treated as the same
  // row.
  override fun areItemsTheSame(oldItem: EnergyUsageDonutListItem, newItem: EnergyUsageDonutListItem): Boolean = oldItem.id == newItem.id

  inner class EnergyUsageViewHolder(itemView: View) : MviListViewHolder<EnergyUsageDonutListItem>(itemView) {

    init {
      // The item is read when the click happens rather than when the holder is created, so a
      // recycled holder reports its current item; if nothing is bound, no call is made.
      itemView.setOnClickListener {
        boundItem?.let { listener.onItemClicked(it) }
      }
    }

    override fun onBind(item: EnergyUsageDonutListItem) {
      containerView.iconImageView.setImageResource(EnergyViewUtils.getIconResource(item.iconKey))
      containerView.titleTextView.text = item.label
      containerView.unitsTextView.text = EnergyNumberUtils.getFormattedEnergy(item.watts)
      // getOrNull returns null for any colorIndex outside 0..5, so a negative index or an index of
      // 6 falls back to the "other" circle below.
      val resId: Int? = when(type) {
        EnergyUsageType.CONSUMPTION -> CONSUMPTION_CIRCLE_DRAWABLES.getOrNull(item.colorIndex)
        EnergyUsageType.PRODUCTION -> PRODUCTION_CIRCLE_DRAWABLES.getOrNull(item.colorIndex)
      }
      containerView.energyUsageColorImageView.setImageResource(resId ?: R.drawable.energy_pie_circle_other)
      // This is set on every bind because holders are reused, and it overrides the clickable state
      // that setOnClickListener turned on.
      itemView.isClickable = item.hasChildren
      containerView.groupEllipsize.visibility = if (item.hasChildren) View.VISIBLE else View.GONE
    }
  }

  companion object {
    /**
     * Both palettes hold six entries, one for each valid colorIndex.
     */
    private val CONSUMPTION_CIRCLE_DRAWABLES = intArrayOf(
            R.drawable.energy_consumption_circle_color01,
            R.drawable.energy_consumption_circle_color02,
            R.drawable.energy_consumption_circle_color03,
            R.drawable.energy_consumption_circle_color04,
            R.drawable.energy_consumption_circle_color05,
            R.drawable.energy_consumption_circle_color06
    )
    private val PRODUCTION_CIRCLE_DRAWABLES = intArrayOf(
            R.drawable.energy_production_circle_color01,
            R.drawable.energy_production_circle_color02,
            R.drawable.energy_production_circle_color03,
            R.drawable.energy_production_circle_color04,
            R.drawable.energy_production_circle_color05,
            R.drawable.energy_production_circle_color06
    )
  }
}
