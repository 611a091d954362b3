/*
 * Lists rooms as rows showing a name and a checkbox for the room's selection state. Tapping a row
 * reads the current slot from the view model's state and passes it, with the tapped room, to
 * onRoomSelected.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.style.text.SavantFontTextView
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder
import com.evrino.mvi.withState

class SpotifyEndpointRoomsAdapter(fragment: Fragment, val viewModel: SpotifyEndpointCreationViewModel) : MviListAdapter<SpotifyEndpointRoom>(fragment) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out SpotifyEndpointRoom> =
        SpotifyEndpointRoomsHolder(parent.inflate(R.layout.listview_item_multi_selectable))

    /**
     * Declared inner so the click handler can reach the adapter's viewModel.
     */
    inner class SpotifyEndpointRoomsHolder(itemView: View) : MviListViewHolder<SpotifyEndpointRoom>(itemView) {
        override fun onBind(item: SpotifyEndpointRoom) {
            containerView.findViewById<SavantFontTextView>(R.id.titleTextView).text = item.name
            // Set on every bind, so a recycled row shows the new item's selection.
            containerView.findViewById<CheckBox>(R.id.checkBox).isChecked = item.isSelected
        }

        init {
            itemView.setOnClickListener {
                // A click on a row with no bound item does nothing.
                boundItem?.let {
                    // The slot is read when the row is tapped, not when it is bound.
                    val slot = withState(viewModel) { state -> state.slot }
                    viewModel.onRoomSelected(it, slot)
                }
            }
        }
    }
}
