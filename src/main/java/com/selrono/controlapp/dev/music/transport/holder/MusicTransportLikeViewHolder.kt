/*
 * Drives the like or thumbs-up button. onBind chooses the icon from the bound action. A
 * subscription to the view model's songLiked state sets the tint. Because the two are separate, a
 * change in liked state recolours the button without a rebind.
 */
package com.selrono.controlapp.dev.music.transport.holder

import android.view.View
import androidx.core.content.ContextCompat
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.MusicNowPlayingViewModel
import com.selrono.controlapp.dev.music.MusicNowPlayingViewState
import com.selrono.controlapp.dev.music.model.TransportAction
import com.selrono.controlapp.dev.music.transport.OnTransportSetActionClickListener
import com.evrino.mvi.extensions.setDrawableTint
import com.evrino.mvi.views.MviListViewHolder
import kotlinx.android.synthetic.main.listview_item_music_transport_action_button.view.*

class MusicTransportLikeViewHolder(
    itemView: View,
    viewModel: MusicNowPlayingViewModel,
    listener: OnTransportSetActionClickListener
) : MviListViewHolder<TransportAction>(itemView) {

    init {
        // The click forwards whichever action is currently bound, and does nothing while no item
        // is bound.
        itemView.setOnClickListener { boundItem?.let(listener::onTransportSetActionClicked) }
        // The tint follows songLiked rather than the bound item, so it applies to both LIKE and
        // THUMBS_UP.
        selectSubscribe(viewModel, MusicNowPlayingViewState::songLiked, this::setSongLiked)
    }

    override fun onBind(item: TransportAction) {
       // Any action other than LIKE gets the thumbs-up icon. From the adapter, the only other
       // action is THUMBS_UP.
       if (item == TransportAction.LIKE) containerView.transportActionImageButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_like_48))
       else containerView.transportActionImageButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_av_transport_thumbsup_48))
    }

    private fun setSongLiked(songLiked: Boolean) {
        containerView.transportActionImageButton.setDrawableTint(if (songLiked) R.color.color04shade01 else R.color.white_50)
    }

}
