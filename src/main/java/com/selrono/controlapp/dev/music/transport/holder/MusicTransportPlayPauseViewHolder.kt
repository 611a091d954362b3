/*
 * Drives the play/pause button from the view model's pauseStatus rather than from the bound item.
 * Each status change plays an animated drawable between the two icons. The most recent animation
 * is kept so cancelAnimations can stop it.
 */
package com.selrono.controlapp.dev.music.transport.holder

import android.view.View
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.MusicNowPlayingViewModel
import com.selrono.controlapp.dev.music.MusicNowPlayingViewState
import com.selrono.controlapp.dev.music.model.TransportAction
import com.selrono.controlapp.dev.music.transport.OnTransportSetActionClickListener
import com.evrino.mvi.views.MviListViewHolder
import kotlinx.android.synthetic.main.listview_item_music_transport_action_button.view.*

class MusicTransportPlayPauseViewHolder(
    itemView: View,
    viewModel: MusicNowPlayingViewModel,
    private val listener: OnTransportSetActionClickListener
) : MviListViewHolder<TransportAction>(itemView) {

    // Only the latest animation is held. Each status change overwrites it, so stop reaches only
    // the current one.
    private var animatedVectorDrawable: AnimatedVectorDrawableCompat? = null

    init {
        itemView.setOnClickListener { boundItem?.let(listener::onTransportSetActionClicked) }

        // The static pause icon stays until the first pauseStatus value swaps in an animated
        // drawable.
        containerView.transportActionImageButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_av_transport_pause_48))

        selectSubscribe(viewModel, MusicNowPlayingViewState::pauseStatus, this::setPauseStatus)
    }

    override fun cancelAnimations() {
        super.cancelAnimations()

        animatedVectorDrawable?.stop()
    }

    private fun setPauseStatus(paused: Boolean) {
        // When paused is true it plays pause-to-play, and otherwise play-to-pause. If create
        // returns null, the field becomes null and the button keeps its previous drawable.
        animatedVectorDrawable = AnimatedVectorDrawableCompat.create(context, if (paused) R.drawable.avd_pause_to_play else R.drawable.avd_play_to_pause)?.apply {
            containerView.transportActionImageButton.setImageDrawable(this)
            start()
        }
    }

    // Left empty because the icon depends only on playback state.
    override fun onBind(item: TransportAction) {}

}
