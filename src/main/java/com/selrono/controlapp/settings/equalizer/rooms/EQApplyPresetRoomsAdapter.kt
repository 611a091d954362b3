/*
 * Shows each room with its current preset name as a list row and reports taps to the listener
 * given at construction. onCreateViewHolder inflates one row layout per holder, onBind copies the
 * room and preset names into the row's two text views, and a click on the row forwards the bound
 * item.
 */
package com.selrono.controlapp.settings.equalizer.rooms

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.controlapp.settings.equalizer.model.EqualizerRoomToPresets
import com.selrono.style.text.SavantFontTextView
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class EQApplyPresetRoomsAdapter(fragment: Fragment, val listener: EQApplyPresetRoomsListener) : MviListAdapter<EqualizerRoomToPresets>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out EqualizerRoomToPresets> {
        return LocalViewHolder(parent.inflate(R.layout.listview_item_equalizer_room))
    }

    inner class LocalViewHolder(itemView: View) : MviListViewHolder<EqualizerRoomToPresets>(itemView) {

        init {
            itemView.setOnClickListener {
                // A click before any item is bound finds boundItem null and is ignored.
                boundItem?.let { item ->
                    listener.roomItemClicked(item)
                }
            }
        }

        override fun onBind(item: EqualizerRoomToPresets) {
            containerView.findViewById<SavantFontTextView>(R.id.roomNameTextView).text = item.roomName
            containerView.findViewById<SavantFontTextView>(R.id.roomPresetNameTextView).text = item.presetName
        }
    }
}
