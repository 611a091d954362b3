/*
 * Shows a node's title as underlined button text, and passes the bound node to the listener when
 * the text is tapped.
 */
package com.selrono.controlapp.dev.music.holders

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.model.MusicNode
import com.evrino.mvi.views.MviListViewHolder

class MusicTextButtonViewHolder(
        itemView: View,
        listener: OnMusicNodeClickListener
) : MviListViewHolder<MusicNode>(itemView) {

    init {
        itemView.findViewById<TextView>(R.id.buttonTextView).setOnClickListener {
            // boundItem is null until the first bind, so a tap before that does nothing.
            boundItem?.let {
                listener.onNodeClicked(it)
            }
        }
        // OR-ing the underline flag into the existing paint flags keeps the other flags. It runs
        // once here, not on each bind.
        containerView.findViewById<TextView>(R.id.buttonTextView).paintFlags = containerView.findViewById<TextView>(R.id.buttonTextView).paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    override fun onBind(item: MusicNode) {
        containerView.findViewById<TextView>(R.id.buttonTextView).text = item.title
    }
}
