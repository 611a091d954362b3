/*
 * Shows search services as draggable rows, and shows any item whose id is "done" as a button row
 * instead. getItemViewType picks one of two private type codes by id, and onCreateViewHolder maps
 * each code back to a holder or throws. Rows are matched by id, and user drags reach the listener
 * as from and to indexes.
 */
package com.selrono.controlapp.dev.music.search.adapters

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.search.MusicSearchService
import com.selrono.controlapp.dev.music.search.holders.MusicSearchServiceDoneViewHolder
import com.selrono.controlapp.dev.music.search.holders.MusicSearchServiceViewHolder
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListViewHolder
import com.evrino.mvi.views.MviTouchableListAdapter

class MusicSearchServiceAdapter(
        fragment: Fragment,
        private val listener: OnMusicSearchServiceActionListener)
    : MviTouchableListAdapter<MusicSearchService>(fragment) {

    override val detectMoves = true

    companion object {
        private const val LIST_ITEM_TYPE = -100
        private const val DONE_ITEM_TYPE = -99
    }

    override fun areItemsTheSame(oldItem: MusicSearchService, newItem: MusicSearchService): Boolean {
        return oldItem.id == newItem.id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out MusicSearchService> {
        return when(viewType) {
            DONE_ITEM_TYPE -> MusicSearchServiceDoneViewHolder(parent.inflate(R.layout.listview_item_music_rounded_button_outline), listener)
            // The row holder gets touchHelper so that it can take part in dragging.
            LIST_ITEM_TYPE -> MusicSearchServiceViewHolder(parent.inflate(R.layout.listview_item_music_search_service), listener, touchHelper)
            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only the id is checked, so a service with id "done" is always drawn as the button.
        return if (data[position].id == "done") DONE_ITEM_TYPE else LIST_ITEM_TYPE
    }

    override fun onUserMovedItem(fromIndex: Int, toIndex: Int) {
        // The indexes are forwarded unchanged, and the listener decides how to reorder the
        // services.
        listener.onSearchServiceMoved(fromIndex, toIndex)
    }
}
