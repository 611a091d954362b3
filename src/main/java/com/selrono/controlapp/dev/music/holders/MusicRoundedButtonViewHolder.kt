/*
 * Shows a music node's title on a rounded button, and sends the bound node to the click listener
 * when the button is tapped.
 */
package com.selrono.controlapp.dev.music.holders

import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatButton
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.model.MusicNode
import com.evrino.mvi.views.MviListViewHolder

class MusicRoundedButtonViewHolder(itemView: View, listener: OnMusicNodeClickListener)
    : MviListViewHolder<MusicNode>(itemView) {

    init {
        containerView.findViewById<AppCompatButton>(R.id.button)
                .setOnClickListener { boundItem?.let { listener.onNodeClicked(it) } }
    }

    override fun onBind(item: MusicNode) {
        // AppCompatButton is a Button, so this lookup gets the same view that init gave the
        // listener.
        containerView.findViewById<Button>(R.id.button).text = item.title
    }
}
