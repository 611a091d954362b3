/*
 * Shows the fixed "done" button at the end of the search-service list and reports its clicks to
 * the listener; the label and click handler are set once, because the row does not depend on any
 * item.
 */
package com.selrono.controlapp.dev.music.search.holders

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.search.MusicSearchService
import com.selrono.controlapp.dev.music.search.adapters.OnMusicSearchServiceActionListener
import com.evrino.mvi.views.MviListViewHolder

class MusicSearchServiceDoneViewHolder(
    itemView: View,
    listener: OnMusicSearchServiceActionListener
) : MviListViewHolder<MusicSearchService>(itemView) {

    init {
        containerView.findViewById<AppCompatButton>(R.id.button).setText(R.string.done)
        containerView.findViewById<AppCompatButton>(R.id.button).setOnClickListener {
            listener.onSearchServiceDoneClicked()
        }
    }

    /**
     * Empty because nothing on this row changes with the bound service.
     */
    override fun onBind(item: MusicSearchService) { }
}
