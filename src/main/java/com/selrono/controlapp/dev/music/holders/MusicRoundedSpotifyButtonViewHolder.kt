/*
 * Shows a button whose label comes from MusicViewUtils.getSpotifyDynamicButtonText for the context
 * rather than from the node; taps send the bound node to the click listener.
 */
package com.selrono.controlapp.dev.music.holders

import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatButton
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.utils.MusicViewUtils
import com.evrino.mvi.views.MviListViewHolder

class MusicRoundedSpotifyButtonViewHolder(itemView: View, listener: OnMusicNodeClickListener)
    : MviListViewHolder<MusicNode>(itemView) {

    init {
        itemView.findViewById<AppCompatButton>(R.id.button)
                .setOnClickListener { boundItem?.let { listener.onNodeClicked(it) } }
    }

    override fun onBind(item: MusicNode) {
        // The node's title and subtitle are not used. Only the context decides the label.
        containerView.findViewById<Button>(R.id.button).text = MusicViewUtils.getSpotifyDynamicButtonText(context)
    }
}
