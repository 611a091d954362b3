/*
 * Renders a transport button whose icon, enabled state and tint all come from the bound
 * TransportAction. onBind calls setupImageButton, then isDisabled, then getItemColor, all on the
 * same ImageButton. The click handler forwards whatever action is bound to the listener. Each
 * *_DISABLED variant that has an enabled twin reuses that twin's icon and differs only in being
 * disabled and tinted.
 */
package com.selrono.controlapp.dev.music.transport.holder

import android.view.View
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.model.TransportAction
import com.selrono.controlapp.dev.music.transport.OnTransportSetActionClickListener
import com.evrino.mvi.extensions.setDrawableTint
import com.evrino.mvi.views.MviListViewHolder

class MusicTransportSetActionViewHolder(
        itemView: View,
        private val listener: OnTransportSetActionClickListener) : MviListViewHolder<TransportAction>(itemView) {

    init {
        itemView.setOnClickListener {
            // Nothing is forwarded while boundItem is null; otherwise the action goes out exactly
            // as bound.
            boundItem?.let { transportAction ->
                listener.onTransportSetActionClicked(transportAction)
            }
        }
    }

    override fun onBind(item: TransportAction) {
        setupImageButton(item)
        // Example: NEXT_DISABLED gets the skip-up icon, isEnabled false and a white_10 tint, while
        // NEXT gets the same icon, enabled, with a white_100 tint.
        containerView.findViewById<ImageButton>(R.id.transportActionImageButton).isEnabled = !isDisabled(item)
        containerView.findViewById<ImageButton>(R.id.transportActionImageButton).setDrawableTint(getItemColor(item))
    }

    private fun setupImageButton(transportAction: TransportAction) {
        // Any action not listed falls back to the pause icon. BLANK uses a transparent drawable,
        // so it fills a slot without showing anything.
        val drawableRes = when (transportAction) {
            TransportAction.LIVE, TransportAction.LIVE_DISABLED -> R.drawable.ic_live_mode
            TransportAction.NEXT, TransportAction.NEXT_DISABLED -> R.drawable.ic_av_transport_skipup_48
            TransportAction.PREVIOUS, TransportAction.PREVIOUS_DISABLED -> R.drawable.ic_av_transport_skipdown_48
            TransportAction.STOP -> R.drawable.ic_av_transport_stop_48
            TransportAction.NEXT_FIFTEEN -> R.drawable.ic_15_forward_48
            TransportAction.PREVIOUS_FIFTEEN -> R.drawable.ic_15_back_48
            TransportAction.NEXT_THIRTY -> R.drawable.ic_30_forward_48
            TransportAction.PREVIOUS_THIRTY -> R.drawable.ic_30_back_48
            TransportAction.DISLIKE -> R.drawable.ic_dislike_48
            TransportAction.THUMBS_DOWN -> R.drawable.ic_av_transport_thumbsdown_48
            TransportAction.BLANK -> R.drawable.transparent
            TransportAction.SHUFFLE_DISABLED -> R.drawable.ic_av_transport_shuffle_48
            TransportAction.REPEAT_DISABLED -> R.drawable.ic_av_transport_repeat_48
            else -> R.drawable.ic_av_transport_pause_48
        }
        containerView.findViewById<ImageButton>(R.id.transportActionImageButton).setImageDrawable(ContextCompat.getDrawable(context, drawableRes))
    }

    /**
     * BLANK counts as disabled alongside the five *_DISABLED values, so the empty slot's button is
     * disabled too.
     */
    private fun isDisabled(transportAction: TransportAction): Boolean {
        return transportAction == TransportAction.NEXT_DISABLED
                || transportAction == TransportAction.PREVIOUS_DISABLED
                || transportAction == TransportAction.REPEAT_DISABLED
                || transportAction == TransportAction.SHUFFLE_DISABLED
                || transportAction == TransportAction.LIVE_DISABLED
                || transportAction == TransportAction.BLANK
    }

    private fun getItemColor(transportAction: TransportAction): Int {
        // Returns a color resource id that onBind passes to setDrawableTint. BLANK is disabled but
        // falls through to white_100, which cannot show on its transparent drawable. LIVE_DISABLED
        // gets its own color rather than white_10.
        return when (transportAction) {
            TransportAction.NEXT_DISABLED,
            TransportAction.PREVIOUS_DISABLED,
            TransportAction.REPEAT_DISABLED,
            TransportAction.SHUFFLE_DISABLED -> R.color.white_10
            TransportAction.LIVE_DISABLED -> R.color.color07shade01
            TransportAction.LIVE -> R.color.white_75
            TransportAction.DISLIKE, TransportAction.THUMBS_DOWN -> R.color.white_50
            else -> R.color.white_100
        }
    }

}
