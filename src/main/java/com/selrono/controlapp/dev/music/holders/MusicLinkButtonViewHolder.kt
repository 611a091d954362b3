/*
 * Shows a music node's title as underlined link text; tapping it sends the bound node to the click
 * listener.
 */
package com.selrono.controlapp.dev.music.holders

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.model.MusicNode
import com.evrino.mvi.views.MviListViewHolder

class MusicLinkButtonViewHolder(itemView: View, listener: OnMusicNodeClickListener)
    : MviListViewHolder<MusicNode>(itemView) {

    init {
        containerView.findViewById<TextView>(R.id.button)
                .setOnClickListener { boundItem?.let { listener.onNodeClicked(it) } }

        containerView.findViewById<TextView>(R.id.button).apply {
            // OR-ing the underline flag keeps the other paint flags on the view. It runs once, in
            // init, and onBind only changes the text, so the underline stays on through every
            // rebind.
            paintFlags = containerView.findViewById<TextView>(R.id.button).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
    }

    override fun onBind(item: MusicNode) {
        containerView.findViewById<TextView>(R.id.button).text = item.title
    }
}
