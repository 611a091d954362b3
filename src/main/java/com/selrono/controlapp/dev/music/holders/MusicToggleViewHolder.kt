/*
 * Shows a title, an optional subtitle and a checkbox whose state comes from the "enabled"
 * argument. Tapping the row notifies the listener and flips the checkbox locally, unless the
 * "static" argument is true. The next bind sets the checkbox from "enabled" again.
 */
package com.selrono.controlapp.dev.music.holders

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.core.connection.SavantMessages
import com.evrino.mvi.views.MviListViewHolder

class MusicToggleViewHolder(
        itemView: View,
        listener: OnMusicNodeClickListener
) : MviListViewHolder<MusicNode>(itemView) {

    init {
        itemView.setOnClickListener {
            boundItem?.let {
                if (!SavantMessages.getBoolValue(it.arguments["static"])) {
                    listener.onNodeClicked(it)
                    // The local flip gives immediate feedback. The listener is called first with
                    // the unchanged node.
                    containerView.findViewById<CheckBox>(R.id.checkBox).isChecked = !containerView.findViewById<CheckBox>(R.id.checkBox).isChecked
                }
            }
        }
    }

    override fun onBind(item: MusicNode) {
        containerView.findViewById<TextView>(R.id.titleTextView).text = item.title
        // Subtitles that are null, empty or only whitespace are hidden.
        containerView.findViewById<TextView>(R.id.subtitleTextView).visibility = if(item.subtitle.isNullOrBlank()) View.GONE else View.VISIBLE
        containerView.findViewById<TextView>(R.id.subtitleTextView).text = item.subtitle
        containerView.findViewById<CheckBox>(R.id.checkBox).isChecked = SavantMessages.getBoolValue(item.arguments["enabled"])
    }
}
