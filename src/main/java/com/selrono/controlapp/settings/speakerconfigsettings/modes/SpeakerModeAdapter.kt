/*
 * Shows one selectable row for each speaker mode. Each row sets its title from the item's name.
 * Its radio button is checked while the view model's selectedMode equals the row's mode. Tapping a
 * row passes that mode to the view model, and the same subscription then updates the checked
 * state.
 */
package com.selrono.controlapp.settings.speakerconfigsettings.modes

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder
import kotlinx.android.synthetic.main.listview_item_single_selection.view.*

class SpeakerModeAdapter(fragment: Fragment, private val viewModel: SpeakerModeViewModel) : MviListAdapter<SpeakerModeListItem>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out SpeakerModeListItem> {
        return SpeakerModeViewHolder(parent.inflate(R.layout.listview_item_single_selection))
    }

    inner class SpeakerModeViewHolder(itemView: View) : MviListViewHolder<SpeakerModeListItem>(itemView) {

        init {
            itemView.setOnClickListener {
                // Until a row is bound, boundItem is null and a click does nothing.
                boundItem?.apply { viewModel.updateSelectedMode(mode) }
            }
        }

        override fun onBind(item: SpeakerModeListItem) {
            containerView.titleTextView.text = item.name

            asyncSubscribe(viewModel, SpeakerModeViewState::selectedMode) {
                // The lambda reads boundItem when the state emits, not the item passed to onBind,
                // so a reused row compares the row's current mode.
                boundItem?.apply {
                    containerView.radioButton.isChecked = mode == it
                }
            }
        }
    }
}
