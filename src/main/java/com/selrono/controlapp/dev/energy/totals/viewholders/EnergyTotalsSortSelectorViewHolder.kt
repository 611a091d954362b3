/*
 * Shows the list's current sort method and reports taps on the sort container to an
 * OnEnergyTotalsSortSelectorClickListener. Which method is chosen next is left to the listener.
 */
package com.selrono.controlapp.dev.energy.totals.viewholders

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.model.EnergyTotalsSortMethod
import com.selrono.controlapp.dev.energy.totals.EnergyTotalsSortSelectorItem
import com.evrino.mvi.views.MviListViewHolder

class EnergyTotalsSortSelectorViewHolder(
    itemView: View,
    private val sortListener: OnEnergyTotalsSortSelectorClickListener
) : MviListViewHolder<EnergyTotalsSortSelectorItem>(itemView) {

    init {
        // The whole container, not just the text, is the touch target.
        containerView.findViewById<LinearLayout>(R.id.totalsSortContainer).setOnClickListener {
            sortListener.onSortSelectorClicked()
        }
    }

    override fun onBind(item: EnergyTotalsSortSelectorItem) {
        // Exhaustive over EnergyTotalsSortMethod, so adding a method requires a label here.
        containerView.findViewById<TextView>(R.id.sortByTextView).setText(
            when (item.type) {
                EnergyTotalsSortMethod.POWER -> R.string.sort_method_power
                EnergyTotalsSortMethod.ALPHABETICAL -> R.string.sort_method_alphabetical
            }
        )
    }

}
