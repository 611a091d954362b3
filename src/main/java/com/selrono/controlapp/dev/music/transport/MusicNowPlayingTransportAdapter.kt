/*
 * Shows the now-playing transport buttons as a list adapter over TransportAction items, where each
 * item's view type decides which holder is built. Play/pause, shuffle, repeat, like and thumbs-up
 * holders also receive the view model so they can follow playback state. Any other action gets a
 * plain holder that only has the click listener. Every holder inflates the same button layout and
 * reports clicks through the one shared listener.
 */
package com.selrono.controlapp.dev.music.transport

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.MusicNowPlayingViewModel
import com.selrono.controlapp.dev.music.model.TransportAction
import com.selrono.controlapp.dev.music.transport.holder.MusicTransportLikeViewHolder
import com.selrono.controlapp.dev.music.transport.holder.MusicTransportPlayPauseViewHolder
import com.selrono.controlapp.dev.music.transport.holder.MusicTransportRepeatViewHolder
import com.selrono.controlapp.dev.music.transport.holder.MusicTransportSetActionViewHolder
import com.selrono.controlapp.dev.music.transport.holder.MusicTransportShuffleViewHolder
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class MusicNowPlayingTransportAdapter(
    fragment: Fragment,
    private val viewModel: MusicNowPlayingViewModel,
    private val listener: OnTransportSetActionClickListener
) : MviListAdapter<TransportAction>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<TransportAction> {
        // The int comes from getItemViewType below, so fromViewType has to map each action's
        // viewType back to that same action.
        return when (TransportAction.fromViewType(viewType)) {
            TransportAction.PLAY_PAUSE -> MusicTransportPlayPauseViewHolder(parent.inflate(R.layout.listview_item_music_transport_action_button), viewModel, listener)
            TransportAction.SHUFFLE -> MusicTransportShuffleViewHolder(parent.inflate(R.layout.listview_item_music_transport_action_button), viewModel, listener)
            TransportAction.REPEAT -> MusicTransportRepeatViewHolder(parent.inflate(R.layout.listview_item_music_transport_action_button), viewModel, listener)
            TransportAction.LIKE -> MusicTransportLikeViewHolder(parent.inflate(R.layout.listview_item_music_transport_action_button), viewModel, listener)
            // THUMBS_UP shares the like holder, and that holder's onBind picks the icon from the
            // bound action.
            TransportAction.THUMBS_UP -> MusicTransportLikeViewHolder(parent.inflate(R.layout.listview_item_music_transport_action_button), viewModel, listener)
            else -> MusicTransportSetActionViewHolder(parent.inflate(R.layout.listview_item_music_transport_action_button), listener)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Returning the action's own viewType means one view-type value exists per action kind.
        return data[position].viewType
    }

    /**
     * Items are matched by equality, so a repeated action in the list counts as the same item as
     * its twin.
     */
    override fun areItemsTheSame(oldItem: TransportAction, newItem: TransportAction): Boolean {
        return oldItem == newItem
    }
}
