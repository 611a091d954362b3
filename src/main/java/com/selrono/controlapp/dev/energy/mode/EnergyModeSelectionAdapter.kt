/*
 * Renders each energy mode as a card in an MVI list, filling the title, description, header image,
 * button label and the visibility of each view from the item's mode and its active and available
 * flags. Click handlers are attached once per view holder in init, while onBind reapplies every
 * per-item state. Taps on the radio button and on the underlined edit link are forwarded to the
 * listener, which decides what happens next.
 */
package com.selrono.controlapp.dev.energy.mode

import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.model.EnergyMode
import com.selrono.controlapp.dev.energy.utils.EnergyViewUtils
import com.selrono.style.text.AutoMaxLinesTextView
import com.selrono.style.text.SavantFontRadioButton
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class EnergyModeSelectionAdapter(fragment: Fragment, private val listener: OnEnergyModeItemClickListener) : MviListAdapter<EnergyModeListItem>(fragment) {

    /**
     * Every row uses the same card layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out EnergyModeListItem> {
        return EnergyModeViewHolder(parent.inflate(R.layout.card_energy_mode_selection))
    }

    inner class EnergyModeViewHolder(itemView: View) : MviListViewHolder<EnergyModeListItem>(itemView) {

        init {
            containerView.findViewById<SavantFontRadioButton>(R.id.bottomButton).setOnClickListener {
                // The bound item is read at click time, so a recycled holder reports the row it
                // currently shows, and a holder that was never bound ignores the tap.
                val item = boundItem ?: return@setOnClickListener

                // Keep the checked state tied to the active mode until the listener handles the change
                containerView.findViewById<SavantFontRadioButton>(R.id.bottomButton).isChecked = item.isActive
                listener.onModeClicked(item)
            }

            containerView.findViewById<TextView>(R.id.editBehaviorTextView).setOnClickListener {
                val item = boundItem ?: return@setOnClickListener

                listener.onEditBehaviorClicked(item)
            }

            // Set once per holder; the underline flag is OR-ed in so paint flags already on the
            // view stay set.
            containerView.findViewById<TextView>(R.id.editBehaviorTextView).paintFlags =
                    containerView.findViewById<TextView>(R.id.editBehaviorTextView).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }

        override fun onBind(item: EnergyModeListItem) {
            bindTitle(item)
            bindDescription(item)
            bindImage(item)
            bindButtonLabel(item)
            // Button states: an active item is checked, not clickable and visible; an available
            // inactive item is unchecked, clickable and visible; one that is neither is INVISIBLE,
            // so it keeps its layout space.
            containerView.findViewById<SavantFontRadioButton>(R.id.bottomButton).isChecked = item.isActive
            containerView.findViewById<SavantFontRadioButton>(R.id.bottomButton).isClickable = !item.isActive && item.isAvailable
            containerView.findViewById<SavantFontRadioButton>(R.id.bottomButton).visibility = if (!item.isAvailable && !item.isActive) View.INVISIBLE else View.VISIBLE

            // Shown exactly when the button is hidden, e.g. isAvailable=false and isActive=false;
            // an active mode never shows it, even when unavailable.
            containerView.findViewById<TextView>(R.id.unavailableTextView).visibility = if (!item.isAvailable && !item.isActive) View.VISIBLE else View.INVISIBLE
            // Only the CRITICAL_LOAD row gets the edit link; INVISIBLE rather than GONE keeps its
            // space reserved.
            containerView.findViewById<TextView>(R.id.editBehaviorTextView).visibility = if (item.energyMode == EnergyMode.CRITICAL_LOAD) View.VISIBLE else View.INVISIBLE
        }

        private fun bindTitle(item: EnergyModeListItem) {
            containerView.findViewById<TextView>(R.id.titleTextView).setText(EnergyViewUtils.getEnergyModeName(item.energyMode))
        }

        private fun bindDescription(item: EnergyModeListItem) {
            // Any mode not matched here gets the blank string instead of failing.
            val descriptionResId = when (item.energyMode) {
                EnergyMode.MONEY_SAVER -> R.string.energy_mode_money_saver_description
                EnergyMode.ISLAND -> R.string.energy_mode_island_description
                EnergyMode.POWER_OUTAGE -> R.string.energy_mode_off_grid_description
                EnergyMode.STORM -> R.string.energy_mode_storm_description
                EnergyMode.CRITICAL_LOAD -> R.string.energy_mode_critical_load_description
                else -> R.string.blank
            }

            containerView.findViewById<AutoMaxLinesTextView>(R.id.contentTextView).setText(descriptionResId)
        }

        private fun bindImage(item: EnergyModeListItem) {
            // Unmatched modes fall back to the normal-mode image.
            val imageResId = when (item.energyMode) {
                EnergyMode.MONEY_SAVER -> R.drawable.energy_mode_money_saver
                EnergyMode.ISLAND -> R.drawable.energy_mode_island
                EnergyMode.POWER_OUTAGE -> R.drawable.energy_mode_off_grid
                EnergyMode.STORM -> R.drawable.energy_mode_storm
                EnergyMode.CRITICAL_LOAD -> R.drawable.energy_mode_critical_load
                else -> R.drawable.energy_mode_normal
            }

            containerView.findViewById<ImageView>(R.id.headerImageView).setImageResource(imageResId)
        }

        private fun bindButtonLabel(item: EnergyModeListItem) {
            // isActive is tested first, so an active mode is labelled active even when isAvailable
            // is false.
            when {
                item.isActive -> containerView.findViewById<SavantFontRadioButton>(R.id.bottomButton).text = context.getText(R.string.active)
                item.isAvailable -> containerView.findViewById<SavantFontRadioButton>(R.id.bottomButton).text = context.getText(R.string.activate_mode)
                else -> containerView.findViewById<SavantFontRadioButton>(R.id.bottomButton).text = context.getText(R.string.unavailable)
            }
        }
    }
}
