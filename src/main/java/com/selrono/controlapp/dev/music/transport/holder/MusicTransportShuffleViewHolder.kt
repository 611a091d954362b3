/*
 * Shows the shuffle button, whose tint follows the view model's shuffle flag while its icon stays
 * fixed. The constructor forwards clicks on the bound action to the listener, sets the shuffle
 * icon once, and subscribes setShuffleStatus to shuffleStatus. onBind is empty because nothing
 * depends on the bound item.
 */
package com.selrono.controlapp.dev.music.transport.holder

import android.view.View
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.MusicNowPlayingViewModel
import com.selrono.controlapp.dev.music.MusicNowPlayingViewState
import com.selrono.controlapp.dev.music.model.TransportAction
import com.selrono.controlapp.dev.music.transport.OnTransportSetActionClickListener
import com.evrino.mvi.extensions.setDrawableTint
import com.evrino.mvi.views.MviListViewHolder

class MusicTransportShuffleViewHolder(
        itemView: View,
        viewModel: MusicNowPlayingViewModel,
        listener: OnTransportSetActionClickListener) : MviListViewHolder<TransportAction>(itemView) {

    init {
        itemView.setOnClickListener {
            boundItem?.let { transportAction ->
                listener.onTransportSetActionClicked(transportAction)
            }
        }
        containerView.findViewById<ImageButton>(R.id.transportActionImageButton).setImageDrawable(ContextCompat.getDrawable(context,
                R.drawable.ic_av_transport_shuffle_48))
        selectSubscribe(viewModel, MusicNowPlayingViewState::shuffleStatus, ::setShuffleStatus)
    }

    override fun onBind(item: TransportAction) {}

    private fun setShuffleStatus(shuffleStatus: Boolean) {
        // True gives the highlight tint color04shade01 and false the dimmed white_50, the same
        // pair the repeat button uses for on and off.
        val color = if (shuffleStatus) {
            R.color.color04shade01
        } else {
            R.color.white_50
        }
        containerView.findViewById<ImageButton>(R.id.transportActionImageButton).setDrawableTint(color)
    }
}
