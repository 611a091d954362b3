/*
 * Shows one icon per search service and reports a tap on an icon to the listener. Items are
 * matched by id. Every row uses the same layout, so viewType is ignored. The holder is an inner
 * class so that it can reach the adapter's listener.
 */
package com.selrono.controlapp.dev.music.search.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.search.MusicSearchService
import com.selrono.controlapp.dev.music.utils.MusicViewUtils
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class MusicSearchServiceIconAdapter(
        fragment: Fragment,
        val listener: OnMusicSearchServiceIconClickListener)
    : MviListAdapter<MusicSearchService>(fragment) {

    override val detectMoves = true

    override fun areItemsTheSame(oldItem: MusicSearchService, newItem: MusicSearchService): Boolean {
        return oldItem.id == newItem.id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out MusicSearchService> {
        return MusicSearchServiceFilterViewHolder(parent.inflate(R.layout.listview_item_music_search_service_icon))
    }

    inner class MusicSearchServiceFilterViewHolder(itemView: View) : MviListViewHolder<MusicSearchService>(itemView) {
        init {
            itemView.setOnClickListener {
                // Before any item is bound, boundItem is null and the tap is ignored.
                boundItem?.let { listener.onIconClicked(it) }
            }
        }

        override fun onBind(item: MusicSearchService) {
            // The service's icon value goes through MusicViewUtils to get the image resource.
            containerView.findViewById<ImageView>(R.id.iconImageView).setImageResource(MusicViewUtils.getIconRes(item.icon))
        }
    }
}
