/*
 * Shows Spotify Connect endpoints as swipeable, draggable rows. Each row displays the endpoint
 * name and its streamer's alias. The edit and delete buttons in a row's swipe menu report the
 * bound endpoint to the listener, and delete also removes the row from the list. Pressing a row
 * starts a drag through the adapter's touch helper. When the list changes, rows are matched by
 * endpoint name.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.uielements.views.SwipeRevealLayout
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListViewHolder
import com.evrino.mvi.views.MviTouchableListAdapter

class SpotifyRoomsListAdapter(fragment: Fragment, private val listener: OnSpotifyRoomItemClickedListener) : MviTouchableListAdapter<SpotifyConnectEndpoint>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out SpotifyConnectEndpoint> {
        return SpotifyRoomsListViewHolder(parent.inflate(R.layout.listview_item_spotify_endpoint), touchHelper)
    }

    inner class SpotifyRoomsListViewHolder(itemView: View, touchHelper: ItemTouchHelper) : MviListViewHolder<SpotifyConnectEndpoint>(itemView) {

        init {

            containerView.findViewById<TextView>(R.id.editButton).setOnClickListener {
                // Clicks arriving after the holder has lost its position, such as during a
                // removal, are ignored; otherwise the swipe menu closes before the listener
                // receives the bound endpoint.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    containerView.findViewById<SwipeRevealLayout>(R.id.swipeMenu).close(true)
                    boundItem?.let { listener.onRoomEditClicked(it) }
                }
            }
            containerView.findViewById<TextView>(R.id.deleteButton).setOnClickListener {
                // Unlike edit, the swipe menu closes even when the position is gone. The row is
                // removed from the adapter first, and only then is the listener told.
                containerView.findViewById<SwipeRevealLayout>(R.id.swipeMenu).close(true)
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    removeItem(adapterPosition)
                    boundItem?.let { listener.onRoomDeleteClicked(it) }
                }
            }
            // Only ACTION_DOWN is consumed, and it starts a drag at once, so no long press is
            // needed; all other events return false and are passed on. Here this is the view
            // holder.
            containerView.findViewById<LinearLayout>(R.id.container).setOnTouchListener { view, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        touchHelper.startDrag(this)
                        true
                    }
                    else -> false
                }
            }
        }

        override fun onBind(item: SpotifyConnectEndpoint) {
            containerView.findViewById<TextView>(R.id.titleText).text = item.name
            containerView.findViewById<TextView>(R.id.subtitleText).text = item.streamer.avAlias
        }

        override fun onRecycle() {
            // Closing the menu keeps a reused holder from showing an open menu for a different
            // endpoint.
            containerView.findViewById<SwipeRevealLayout>(R.id.swipeMenu).close(false)
        }
    }

    /**
     * Endpoints with equal names count as the same item even when their other fields differ, so
     * two endpoints that share a name are not told apart.
     */
    override fun areItemsTheSame(oldItem: SpotifyConnectEndpoint, newItem: SpotifyConnectEndpoint): Boolean {
        return oldItem.name == newItem.name
    }

    /**
     * Implemented by the host to handle editing and deleting a single endpoint.
     */
    interface OnSpotifyRoomItemClickedListener {
        fun onRoomEditClicked(spotifyConnectEndpoint: SpotifyConnectEndpoint)
        fun onRoomDeleteClicked(spotifyConnectEndpoint: SpotifyConnectEndpoint)
    }
}
