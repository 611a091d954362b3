/*
 * Shows a node's title and subtitle in two text views, hiding each one whose text is null or
 * empty. The subtitle goes through MusicViewUtils.parseTextLinks. Each tapped link is sent to the
 * click listener as a copy of the bound node, with action type WEB and the link stored under
 * "address".
 */
package com.selrono.controlapp.dev.music.holders

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicNodeActionType
import com.selrono.controlapp.dev.music.utils.MusicViewUtils
import com.evrino.mvi.views.MviListViewHolder

class MusicTextBlockViewHolder(
        itemView: View,
        private val listener: OnMusicNodeClickListener
) : MviListViewHolder<MusicNode>(itemView) {

    override fun onBind(item: MusicNode) {
        val title = item.title ?: ""
        val subtitle = item.subtitle ?: ""

        when {
            subtitle.isNotEmpty() -> {
                // The callback builds a new node per tap, so the bound item itself is never
                // changed.
                val parsedText = MusicViewUtils.parseTextLinks(subtitle) { link ->
                    listener.onNodeClicked(item.copy(
                            actionType = MusicNodeActionType.WEB,
                            arguments = mapOf("address" to link)
                    ))
                }
                containerView.findViewById<TextView>(R.id.subtitleTextView).apply {
                    text = parsedText
                    visibility = View.VISIBLE
                    // Without LinkMovementMethod the clickable spans in parsedText get no touch
                    // events, so links would not respond.
                    movementMethod = LinkMovementMethod.getInstance()
                }
            }
            else -> containerView.findViewById<TextView>(R.id.subtitleTextView).visibility = View.GONE
        }

        when {
            title.isNotEmpty() -> {
                containerView.findViewById<TextView>(R.id.titleTextView).text = title
                containerView.findViewById<TextView>(R.id.titleTextView).visibility = View.VISIBLE
            }
            else -> containerView.findViewById<TextView>(R.id.titleTextView).visibility = View.GONE
        }
    }
}
