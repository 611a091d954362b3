/*
 * Shows each streamer item as a row with its device alias and a short summary of its default
 * rooms, and passes row taps to the listener given by the owner. The inner holder binds both texts
 * and builds the summary from the item's room list.
 */
package com.selrono.controlapp.settings.defaultrooms.streamers

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.selrono.controlapp.R
import com.selrono.controlapp.settings.defaultrooms.StreamerRoom
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class DefaultRoomsStreamerSelectionAdapter(fragment: Fragment,
                                           private val listener: OnStreamerClickedListener): MviListAdapter<StreamerItem>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out StreamerItem> {
        return DefaultRoomsStreamersHolder(parent.inflate(R.layout.listview_item_default_rooms_streamers))
    }

    /**
     * Inner, so the holder can reach the adapter's listener.
     */
    inner class DefaultRoomsStreamersHolder(itemView: View) : MviListViewHolder<StreamerItem>(itemView) {

        init {
            itemView.setOnClickListener {
                // Taps before any item is bound are ignored; otherwise the item currently bound is
                // passed on, so a recycled row reports its latest item.
                boundItem?.let {
                    listener.onStreamerClicked(it)
                }
            }
        }

        override fun onBind(item: StreamerItem) {
            containerView.findViewById<TextView>(R.id.titleText).text = item.device.alias
            containerView.findViewById<TextView>(R.id.subtitleText).text = generateRoomSelectedSubTitle(item.defaultRooms)
        }

        private fun generateRoomSelectedSubTitle(roomItems: List<StreamerRoom>): String {
            // At most two room ids are shown and the rest are counted; for example, five rooms
            // give the first two ids plus the rooms_count string formatted with 3.
            return when (roomItems.size) {
                0 -> context.getString(R.string.none)
                1 -> roomItems[0].roomId
                2 -> roomItems[0].roomId + ", " + roomItems[1].roomId
                // Exactly one extra room uses a fixed string instead of the count format.
                3 -> roomItems[0].roomId + ", " + roomItems[1].roomId + " + " + context.getString(R.string.one_room)
                else -> roomItems[0].roomId + ", " + roomItems[1].roomId + " + " + context.getString(R.string.rooms_count, roomItems.size - 2)
            }
        }
    }

    interface OnStreamerClickedListener {
        fun onStreamerClicked(device: StreamerItem)
    }
}
