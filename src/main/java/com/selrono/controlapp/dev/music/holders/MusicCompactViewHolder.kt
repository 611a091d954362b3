/*
 * Binds a node into a narrow row that shows only its title and an icon, and forwards the bound
 * node to the listener when the row is clicked.
 */
package com.selrono.controlapp.dev.music.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.services.av.media.MediaLibraryUtils
import com.evrino.mvi.views.MviListViewHolder

/**
 * Width-compact music ViewHolder which only displays node titles and icons, no subtitle or other image.
 */
class MusicCompactViewHolder(
    itemView: View,
    listener: OnMusicNodeClickListener
) : MviListViewHolder<MusicNode>(itemView) {

    private val titleTextView: TextView
        get() = containerView.findViewById(R.id.titleTextView)
    private val iconImageView: ImageView
        get() = containerView.findViewById(R.id.iconImageView)

    init {
        itemView.setOnClickListener {
            // Clicks are ignored while boundItem is null.
            boundItem?.let(listener::onNodeClicked)
        }
    }

    override fun onBind(item: MusicNode) {
        titleTextView.text = item.title
        // The icon comes from MediaLibraryUtils.getLocalIconResource, not from the MusicViewUtils
        // lookup that the browse row uses.
        iconImageView.setImageResource(MediaLibraryUtils.getLocalIconResource(item.icon))
    }
}
