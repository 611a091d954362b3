/*
 * Binds one power load row: an icon from iconKey, the label, and a level text showing either the
 * formatted wattage or an off label in orange. The ellipsis button and the level text appear only
 * once the active state is Success. Tapping the ellipsis reports the currently bound item to the
 * listener.
 */
package com.selrono.controlapp.dev.energy.powerloads

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.utils.EnergyNumberUtils
import com.selrono.controlapp.dev.energy.utils.EnergyViewUtils
import com.evrino.mvi.Success
import com.evrino.mvi.views.MviListViewHolder

class EnergyPowerLoadViewHolder(itemView: View, val listener: OnPowerLoadItemClickListener)
    : MviListViewHolder<EnergyPowerLoadItem>(itemView)
{
    /**
     * The listener is set once, and boundItem is read at click time, so a tap reports whichever
     * item is bound then and does nothing when none is.
     */
    init {
        containerView.findViewById<ImageView>(R.id.powerLoadEllipsis)
                .setOnClickListener {
                    boundItem?.let { listener.onPowerLoadClicked(it) }
                }
    }

    override fun onBind(item: EnergyPowerLoadItem) {
        bindCircuitIcon(item)
        bindCircuitLabel(item)
        bindCircuitLevel(item)
        containerView.findViewById<ImageView>(R.id.powerLoadEllipsis).isVisible = item.active is Success
    }

    private fun bindCircuitLevel(item: EnergyPowerLoadItem) {
        containerView.findViewById<TextView>(R.id.circuitLevelTextView).run {
            isVisible = item.active is Success
            // Success(false) gives orange and the off string. Success(true), or a state that has
            // not loaded, gives white_50 and the formatted watts.
            val color = when {
                item.isInactive -> R.color.energy_inactive_orange
                else -> R.color.white_50
            }
            containerView.findViewById<TextView>(R.id.circuitLevelTextView)
                    .setTextColor(ContextCompat.getColor(context, color))
            if (item.isInactive) {
                containerView.findViewById<TextView>(R.id.circuitLevelTextView).setText(R.string.power_load_off)
            } else {
                text = EnergyNumberUtils.getFormattedEnergy(item.watts)
            }
        }
    }

    private fun bindCircuitLabel(item: EnergyPowerLoadItem) {
        containerView.findViewById<TextView>(R.id.circuitLabelTextView).text = item.label
    }

    private fun bindCircuitIcon(item: EnergyPowerLoadItem) {
        containerView.findViewById<ImageView>(R.id.iconImageView).setImageResource(EnergyViewUtils.getIconResource(item.iconKey))
    }
}
