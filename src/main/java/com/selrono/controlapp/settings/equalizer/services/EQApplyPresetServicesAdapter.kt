/*
 * Binds each selectable service row on the preset-apply screen, showing the service's alias, its
 * current preset name and a checkbox that mirrors the item's selection flag. Row taps are not
 * handled here; they go to the shared view model, which owns the selection state.
 */
package com.selrono.controlapp.settings.equalizer.services

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import com.selrono.control.utility.AliasUtils
import com.selrono.controlapp.R
import com.selrono.controlapp.settings.equalizer.model.EqualizerRoomServiceToPreset
import com.selrono.style.text.SavantFontTextView
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder
import com.evrino.mvi.views.SelectableListItem

class EQApplyPresetServicesAdapter(fragment: Fragment, private val viewModel: EQApplyPresetToServiceViewModel) : MviListAdapter<SelectableListItem<EqualizerRoomServiceToPreset>>(fragment){

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MviListViewHolder<out SelectableListItem<EqualizerRoomServiceToPreset>> {
        return PresetServicesViewHolder(parent.inflate(R.layout.listview_item_equalizer_preset_service))
    }

    inner class PresetServicesViewHolder(itemView: View) : MviListViewHolder<SelectableListItem<EqualizerRoomServiceToPreset>>(itemView) {
        override fun onBind(item: SelectableListItem<EqualizerRoomServiceToPreset>) {
            // Shows the alias from AliasUtils rather than a raw field of the service.
            containerView.findViewById<SavantFontTextView>(R.id.serviceNameTextView).text =
                AliasUtils.getServiceAlias(item.data.service)
            containerView.findViewById<SavantFontTextView>(R.id.presetNameTextView).text = item.data.presetName
            containerView.findViewById<CheckBox>(R.id.serviceSelectedCheckbox).isChecked = item.selected
        }

        /**
         * The listener is set once per holder and reads boundItem at click time, so a recycled
         * holder reports the item it shows now. A holder with no bound item ignores the tap.
         */
        init {
            itemView.setOnClickListener {
                boundItem?.let { item ->
                    viewModel.toggleSelection(adapterPosition, item)
                }
            }
        }
    }
}
