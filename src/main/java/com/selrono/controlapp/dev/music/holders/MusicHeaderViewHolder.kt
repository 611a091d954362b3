/*
 * Shows a music node as a header row, with the title in one text view and the subtitle as the
 * label of a button view; tapping the button sends the currently bound node to the click listener.
 */
package com.selrono.controlapp.dev.music.holders

import android.view.View
import android.widget.TextView
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.model.MusicNode
import com.evrino.mvi.views.MviListViewHolder

class MusicHeaderViewHolder(itemView: View, listener: OnMusicNodeClickListener)
    : MviListViewHolder<MusicNode>(itemView) {

    init {
        containerView.findViewById<TextView>(R.id.buttonTextView)
                .setOnClickListener { boundItem?.let { listener.onNodeClicked(it) } }
    }

    override fun onBind(item: MusicNode) {
        containerView.findViewById<TextView>(R.id.titleTextView).text = item.title
        containerView.findViewById<TextView>(R.id.buttonTextView).text = item.subtitle
    }
}
