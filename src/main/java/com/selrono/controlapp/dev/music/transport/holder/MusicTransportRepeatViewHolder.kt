/*
 * Shows the repeat button in a transport row, taking its icon and tint from the view model's
 * repeat mode rather than from the bound item. The constructor forwards clicks on the bound action
 * to the listener, sets a default repeat icon, and subscribes setRepeatMode to the view state's
 * repeatMode so the button is restyled when that value changes.
 */
package com.selrono.controlapp.dev.music.transport.holder

import android.view.View
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.MusicNowPlayingViewModel
import com.selrono.controlapp.dev.music.MusicNowPlayingViewState
import com.selrono.controlapp.dev.music.model.MusicRepeatMode
import com.selrono.controlapp.dev.music.model.TransportAction
import com.selrono.controlapp.dev.music.transport.OnTransportSetActionClickListener
import com.evrino.mvi.extensions.setDrawableTint
import com.evrino.mvi.views.MviListViewHolder

class MusicTransportRepeatViewHolder(
        itemView: View,
        viewModel: MusicNowPlayingViewModel,
        private val listener: OnTransportSetActionClickListener) : MviListViewHolder<TransportAction>(itemView) {

    init {
        itemView.setOnClickListener {
            // boundItem is null until an item is bound, so clicks before binding send nothing.
            boundItem?.let { transportAction ->
                listener.onTransportSetActionClicked(transportAction)
            }
        }
        // Starting icon; setRepeatMode may later swap it for the repeat-one icon.
        containerView.findViewById<ImageButton>(R.id.transportActionImageButton).setImageDrawable(ContextCompat.getDrawable(context,
                R.drawable.ic_av_transport_repeat_48))
        selectSubscribe(viewModel, MusicNowPlayingViewState::repeatMode, ::setRepeatMode)
    }

    /**
     * Empty because the look follows view state, not the bound item.
     */
    override fun onBind(item: TransportAction) {}

    private fun setRepeatMode(repeatMode: MusicRepeatMode) {
        // ON and ONE share the highlight tint while OFF is dimmed to white_50. Only ONE uses the
        // repeat-one icon, so the other branches set the plain icon again to undo it. Any other
        // mode leaves the button unchanged.
        when (repeatMode) {
            MusicRepeatMode.REPEAT_ON -> {
                containerView.findViewById<ImageButton>(R.id.transportActionImageButton).setImageResource(R.drawable.ic_av_transport_repeat_48)
                containerView.findViewById<ImageButton>(R.id.transportActionImageButton).setDrawableTint(R.color.color04shade01)
            }
            MusicRepeatMode.REPEAT_OFF -> {
                containerView.findViewById<ImageButton>(R.id.transportActionImageButton).setImageResource(R.drawable.ic_av_transport_repeat_48)
                containerView.findViewById<ImageButton>(R.id.transportActionImageButton).setDrawableTint(R.color.white_50)
            }
            MusicRepeatMode.REPEAT_ONE -> {
                containerView.findViewById<ImageButton>(R.id.transportActionImageButton).setImageResource(R.drawable.ic_av_transport_repeat_one_48)
                containerView.findViewById<ImageButton>(R.id.transportActionImageButton).setDrawableTint(R.color.color04shade01)
            }
            else -> {
            }
        }
    }
}
