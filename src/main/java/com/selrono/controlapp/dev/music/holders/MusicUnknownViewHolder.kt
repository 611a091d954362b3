/*
 * Fallback for nodes of an unhandled type. Its view is set GONE once, at construction. Each bind
 * still logs a warning and fills in the title and the node's full string form.
 */
package com.selrono.controlapp.dev.music.holders

import android.util.Log
import android.view.View
import android.widget.TextView
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.model.MusicNode
import com.evrino.mvi.views.MviListViewHolder

class MusicUnknownViewHolder(itemView: View) : MviListViewHolder<MusicNode>(itemView) {
    init {
        itemView.visibility = View.GONE
    }

    override fun onBind(item: MusicNode) {
        Log.w(tag, "Bound unknown item type: $item")
        containerView.findViewById<TextView>(R.id.titleTextView).text = item.title
        containerView.findViewById<TextView>(R.id.nodeDetailsTextView).text = item.toString()
    }
}
