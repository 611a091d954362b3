/*
 * Holds a cost row's view for the totals list; its onBind leaves the view untouched, whatever
 * EnergyTotalsCostItem it receives.
 */
package com.selrono.controlapp.dev.energy.totals.viewholders

import android.view.View

import com.selrono.controlapp.dev.energy.totals.EnergyTotalsCostItem
import com.evrino.mvi.views.MviListViewHolder

class EnergyTotalsCostViewHolder(itemView: View) : MviListViewHolder<EnergyTotalsCostItem>(itemView) {

    override fun onBind(item: EnergyTotalsCostItem) {
        // Nothing to bind yet
    }
}
