/*
 * Shows the section heading for a block of energy totals, choosing the consumption or production
 * title from the item's usage type.
 */
package com.selrono.controlapp.dev.energy.totals.viewholders

import android.view.View

import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.model.EnergyUsageType
import com.selrono.controlapp.dev.energy.totals.EnergyTotalsHeaderItem
import com.selrono.style.text.SavantFontTextView
import com.evrino.mvi.views.MviListViewHolder

class EnergyTotalsHeaderViewHolder(itemView: View) :
    MviListViewHolder<EnergyTotalsHeaderItem>(itemView) {

    override fun onBind(item: EnergyTotalsHeaderItem) {
        // The when has no else branch, so a new EnergyUsageType value needs a heading here before
        // this compiles.
        containerView.findViewById<SavantFontTextView>(R.id.headerTextView).setText(
            when (item.type) {
                EnergyUsageType.CONSUMPTION -> R.string.consumption_totals
                EnergyUsageType.PRODUCTION -> R.string.production_totals
            }
        )
    }

}
