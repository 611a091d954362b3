/*
 * Lists rooms as rows showing each room's name and a checkbox set from its active flag, and passes
 * row taps to the listener. Each holder forwards the room it is currently bound to, so the row's
 * checked state follows the item bound next.
 */
package com.selrono.controlapp.dev.daylight.rooms

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import com.selrono.controlapp.R
import com.selrono.controlapp.dev.daylight.model.DayLightRoom
import com.selrono.style.text.SavantFontTextView
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class DaylightRoomSelectionAdapter(fragment: DaylightRoomSelectionFragment, private val listener: OnRoomSelectionListener) : MviListAdapter<DayLightRoom>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<DayLightRoom> {
        return RoomSelectionHolder(parent.inflate(R.layout.listview_item_multi_selectable))
    }

    inner class RoomSelectionHolder(itemView: View) : MviListViewHolder<DayLightRoom>(itemView) {
        init {
            itemView.setOnClickListener {
                // boundItem is null until the holder is first bound, so a tap on an unbound row
                // does nothing.
                boundItem?.let { item ->
                    listener.toggleRoomSelection(item)
                }
            }
        }

        override fun onBind(item: DayLightRoom) {
            containerView.findViewById<SavantFontTextView>(R.id.titleTextView).text = item.roomName
            // Set on every bind because holders are reused and would otherwise show another room's
            // checked state.
            containerView.findViewById<CheckBox>(R.id.checkBox).isChecked = item.isActive
        }
    }

    interface OnRoomSelectionListener {
        fun toggleRoomSelection(room: DayLightRoom)
    }

}
