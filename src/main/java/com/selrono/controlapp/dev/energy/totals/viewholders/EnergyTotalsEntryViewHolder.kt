/*
 * Binds one energy total row: its label, a formatted watt-hour figure, an icon chosen by key, and
 * a gradient bar. The bar's colours mark consumption or production, and its fill is the item's
 * relative level. Taps go to OnEnergyTotalEntryItemClickListener with the bound item. The row is
 * clickable, and shows an ellipsis, only when the item has children. onStart sets the bar to the
 * bound level again without animating.
 */
package com.selrono.controlapp.dev.energy.totals.viewholders

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.model.EnergyUsageType
import com.selrono.controlapp.dev.energy.totals.EnergyTotalsEntryItem
import com.selrono.controlapp.dev.energy.utils.EnergyNumberUtils
import com.selrono.controlapp.dev.energy.utils.EnergyViewUtils
import com.selrono.controlapp.dev.energy.views.GradientBarView
import com.selrono.style.text.SavantFontTextView
import com.evrino.mvi.views.MviListViewHolder

class EnergyTotalsEntryViewHolder(
    itemView: View,
    listener: OnEnergyTotalEntryItemClickListener
) : MviListViewHolder<EnergyTotalsEntryItem>(itemView) {

    init {
        // The handler reads boundItem at tap time instead of capturing an item, so it reports the
        // holder's current boundItem, and it sends nothing while that is null.
        itemView.setOnClickListener {
            boundItem?.also { entry ->
                listener.onEnergyTotalItemClicked(entry)
            }
        }
        // A new holder's bar starts at zero with no animation.
        containerView.findViewById<GradientBarView>(R.id.gradientBarView).setProgress(0f, false)
    }

    /**
     * The units text is built by concatenation rather than from a string resource, which is why
     * the SetTextI18n lint warning is suppressed.
     */
    @SuppressLint("SetTextI18n")
    override fun onBind(item: EnergyTotalsEntryItem) {
        containerView.findViewById<SavantFontTextView>(R.id.titleTextView).text = item.label
        containerView.findViewById<SavantFontTextView>(R.id.unitsTextView).text =
            EnergyNumberUtils.getFormattedEnergy(item.wattHours) + "h"

        // set gradient colors
        when (item.type) {
            // The when has no else branch, so each usage type must have its own pair of gradient
            // colours here.
            EnergyUsageType.CONSUMPTION -> containerView.findViewById<GradientBarView>(R.id.gradientBarView).setColors(
                ContextCompat.getColor(context, R.color.energy_consumption_gradient_start),
                ContextCompat.getColor(context, R.color.energy_consumption_gradient_end)
            )
            EnergyUsageType.PRODUCTION -> containerView.findViewById<GradientBarView>(R.id.gradientBarView).setColors(
                ContextCompat.getColor(context, R.color.energy_production_gradient_start),
                ContextCompat.getColor(context, R.color.energy_production_gradient_end)
            )
        }
        // This uses the one-argument form of setProgress, while init and onStart pass false
        // explicitly.
        containerView.findViewById<GradientBarView>(R.id.gradientBarView).setProgress(item.relativeLevel)

        // set icon
        containerView.findViewById<ImageView>(R.id.iconImageView)
            .setImageResource(EnergyViewUtils.getIconResource(item.iconKey))

        // set clickability and ellipsis
        itemView.isClickable = item.hasChildren
        // Clickability and the ellipsis both follow hasChildren, so a row without children shows
        // no marker and ignores taps.
        containerView.findViewById<ImageView>(R.id.ellipsisImageView).visibility =
            if (item.hasChildren) View.VISIBLE else View.GONE
    }

    /**
     * Does nothing unless an item is bound; otherwise the bar keeps whatever progress it had.
     */
    override fun onStart() {
        super.onStart()
        // re-apply the bound level to the bar without animating
        boundItem?.also {
            val targetLevel = it.relativeLevel
            containerView.findViewById<GradientBarView>(R.id.gradientBarView).setProgress(targetLevel, false)
        }
    }
}
