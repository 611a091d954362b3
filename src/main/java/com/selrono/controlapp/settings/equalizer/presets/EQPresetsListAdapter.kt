package com.selrono.controlapp.settings.equalizer.presets

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageButton
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.controlapp.settings.equalizer.model.EqualizerPreset
import com.selrono.style.text.SavantFontTextView
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder
import com.evrino.mvi.withState

/**
 * Lists the presets. A row tap selects the preset in the view model; the row's buttons open the
 * preset or delete it (default presets cannot be deleted).
 */
class EQPresetsListAdapter(
    fragment: Fragment,
    private val viewModel: EQPresetsListViewModel,
    private val listener: OnEqualizerClickListener
) : MviListAdapter<EqualizerPreset>(fragment) {

    // Rows stand for the same preset when the ids match, so edited bands or labels update the row.
    override fun areItemsTheSame(oldItem: EqualizerPreset, newItem: EqualizerPreset) = oldItem.id == newItem.id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out EqualizerPreset> {
        return PresetViewHolder(parent.inflate(R.layout.listview_item_equalizer_preset))
    }

    inner class PresetViewHolder(itemView: View) : MviListViewHolder<EqualizerPreset>(itemView) {

        private val radioButton: CompoundButton = containerView.findViewById(R.id.radioButton)

        init {
            // Listeners read boundItem at tap time, so a recycled row reports the preset it shows.
            itemView.setOnClickListener { boundItem?.let { viewModel.updateSelectedItem(it) } }
            radioButton.setOnClickListener { boundItem?.let { viewModel.updateSelectedItem(it) } }
            containerView.findViewById<ImageButton>(R.id.showButton).setOnClickListener {
                boundItem?.let { listener.onShowClicked(it) }
            }
            containerView.findViewById<ImageButton>(R.id.deleteButton).setOnClickListener {
                boundItem?.let { listener.onDeleteClicked(it.id, it.label) }
            }
            selectSubscribe(viewModel, EQPresetsListViewState::selectedPreset) { selected ->
                radioButton.isChecked = boundItem != null && boundItem?.id == selected?.id
            }
        }

        override fun onBind(item: EqualizerPreset) {
            containerView.findViewById<SavantFontTextView>(R.id.titleTextView).text = item.label
            containerView.findViewById<ImageButton>(R.id.deleteButton).isVisible = !item.isDefault
            radioButton.isChecked = withState(viewModel) { it.selectedPreset?.id == item.id }
        }
    }
}
