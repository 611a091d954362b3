/*
 * Shows a music node as one large image drawn from the node's icon resource, and sends the bound
 * node to the click listener when the image is tapped.
 */
package com.selrono.controlapp.dev.music.holders

import android.view.View
import android.widget.ImageView
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.utils.MusicViewUtils
import com.evrino.mvi.views.MviListViewHolder

class MusicLargeImageViewHolder(itemView: View, private val listener: OnMusicNodeClickListener)
    : MviListViewHolder<MusicNode>(itemView) {

    init {
        // The listener is set once and reads boundItem at tap time, so it always acts on the node
        // bound most recently.
        containerView.findViewById<ImageView>(R.id.largeImageView)
                .setOnClickListener { boundItem?.let { listener.onNodeClicked(it) } }
    }

    override fun onBind(item: MusicNode) {
        containerView.findViewById<ImageView>(R.id.largeImageView)
                .setImageResource(MusicViewUtils.getIconRes(item.icon))
    }
}
