/*
 * Shows critical-load behavior options as single-selection rows, each with a label and a radio
 * button. Row taps go to the listener, which owns any selection change. The adapter only renders
 * whatever list it is given.
 */
package com.selrono.controlapp.dev.energy.mode.behavior

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.style.text.SavantFontTextView
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class EditModeBehaviorAdapter(
    fragment: Fragment,
    private val listener: OnEditBehaviorClickListener
) : MviListAdapter<EnergyModeBehaviorListItem>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<EnergyModeBehaviorListItem> {
        return EditBehaviorViewHolder(parent.inflate(R.layout.listview_item_single_selection))
    }

    inner class EditBehaviorViewHolder(itemView: View) : MviListViewHolder<EnergyModeBehaviorListItem>(itemView) {

        init {
            itemView.setOnClickListener {
                // A tap on a holder with no bound item is dropped.
                boundItem?.let { listener.onBehaviorModeClicked(it) }
            }
        }

        override fun onBind(item: EnergyModeBehaviorListItem) {
            with(containerView) {
                findViewById<SavantFontTextView>(R.id.titleTextView).text = item.label
                // The checked state is set on every bind, so a recycled row never keeps the
                // previous item's check.
                findViewById<RadioButton>(R.id.radioButton).isChecked = item.isSelected
            }
        }

    }
}
