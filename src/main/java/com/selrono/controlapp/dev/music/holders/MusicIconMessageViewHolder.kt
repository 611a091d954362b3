/*
 * Shows a music node as a row that cannot be tapped, with a title, a subtitle and an optional icon
 * looked up from the node's icon field.
 */
package com.selrono.controlapp.dev.music.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.utils.MusicViewUtils
import com.evrino.mvi.views.MviListViewHolder

class MusicIconMessageViewHolder(itemView: View)
    : MviListViewHolder<MusicNode>(itemView) {

    override fun onBind(item: MusicNode) {
        containerView.findViewById<TextView>(R.id.titleTextView).text = item.title
        containerView.findViewById<TextView>(R.id.subtitleTextView).text = item.subtitle

        val iconRes = MusicViewUtils.getIconRes(item.icon)
        containerView.findViewById<ImageView>(R.id.iconImageView).apply {
            setImageResource(iconRes)
            // Resource id 0 is not a valid resource, so the image view is set to GONE and takes no
            // space, rather than shown empty.
            visibility = if (iconRes == 0) View.GONE else View.VISIBLE
        }
    }
}
