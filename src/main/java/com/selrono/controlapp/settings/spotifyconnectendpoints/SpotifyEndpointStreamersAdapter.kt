/*
 * Binds a list of SavantDevice items to rows that show each device's alias, and reports the device
 * behind a tapped row to the supplied click listener.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints

import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.selrono.controlapp.R
import com.selrono.core.data.SavantDevice
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder
import kotlinx.android.synthetic.main.listview_item_spotify_endpoint_streamer.view.titleTextView

class SpotifyEndpointStreamersAdapter(
    fragment: Fragment,
    val listener: SpotifyEndpointStreamerClickListener) : MviListAdapter<SavantDevice>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out SavantDevice> {
        return SpotifyEndpointStreamersHolder(parent.inflate(R.layout.listview_item_spotify_endpoint_streamer))
    }

    inner class SpotifyEndpointStreamersHolder(itemView: View) : MviListViewHolder<SavantDevice>(itemView) {

        init {
            // The click listener is set once per holder and reads boundItem only at tap time. A
            // recycled holder therefore reports whichever device it currently shows, and a tap
            // before any bind does nothing.
            itemView.setOnClickListener {
                boundItem?.let { streamer ->
                    listener.onSpotifyEndpointStreamerClicked(streamer)
                }
            }
        }

        override fun onBind(item: SavantDevice) {
            containerView.titleTextView.text = item.alias
        }
    }
}
