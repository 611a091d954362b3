/*
 * Shows recent search entries together with header, full-screen message and page-loading rows, and
 * lets the user remove a recent entry. Node display types map to view types and back through
 * MusicNodeDisplayType, so getItemViewType and onCreateViewHolder must agree. Removal updates this
 * adapter's list first and then the view model's page manager.
 */
package com.selrono.controlapp.dev.music.search.adapters

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.holders.MusicHeaderViewHolder
import com.selrono.controlapp.dev.music.holders.MusicIconMessageViewHolder
import com.selrono.controlapp.dev.music.holders.MusicPageLoadingViewHolder
import com.selrono.controlapp.dev.music.holders.MusicUnknownViewHolder
import com.selrono.controlapp.dev.music.holders.OnMusicNodeClickListener
import com.selrono.controlapp.dev.music.holders.OnMusicNodeRemoveListener
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicNodeDisplayType
import com.selrono.controlapp.dev.music.search.MusicSearchViewModel
import com.selrono.controlapp.dev.music.search.holders.MusicSearchRecentViewHolder
import com.selrono.core.data.service.Service
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.extensions.removeItem
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder
import kotlin.text.isBlank

class MusicSearchRecentsAdapter(
        fragment: Fragment,
        private val viewModel: MusicSearchViewModel,
        private val listener: OnMusicNodeClickListener,
        private val service: Service)
    : MviListAdapter<MusicNode>(fragment),
    OnMusicNodeRemoveListener {

    override fun areItemsTheSame(oldItem: MusicNode, newItem: MusicNode): Boolean {
        // Node must implement equals and hashCode for this to work properly
        return if (oldItem.displayType == newItem.displayType) {
            // A blank uid cannot tell rows apart, because two blank uids would always match, so
            // whole-node equality decides in that case.
            if (oldItem.uid.isBlank() || newItem.uid.isBlank()) {
                oldItem == newItem
            } else {
                oldItem.uid == newItem.uid
            }
        } else {
            false
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out MusicNode> {
        return when (MusicNodeDisplayType.fromViewType(viewType)) {
            MusicNodeDisplayType.HEADER -> MusicHeaderViewHolder(
                    parent.inflate(R.layout.listview_item_music_header), listener)
            // The recent row gets this adapter as its remove listener, so its remove action comes
            // back to onRemoveClicked.
            MusicNodeDisplayType.SEARCH_RECENT -> MusicSearchRecentViewHolder(
                    parent.inflate(R.layout.listview_item_music_search_recent), listener, this, service)
            MusicNodeDisplayType.FULLSCREEN -> MusicIconMessageViewHolder(
                    parent.inflate(R.layout.listview_item_music_icon_message))
            MusicNodeDisplayType.PAGE_LOADING -> MusicPageLoadingViewHolder(
                    parent.inflate(R.layout.listview_item_music_page_loading))
            else -> MusicUnknownViewHolder(
                    parent.inflate(R.layout.listview_item_music_unknown))
        }
    }

    override fun getItemViewType(position: Int): Int {
        // onCreateViewHolder turns this value back into a display type, and any type it doesn't
        // match gets the unknown row.
        return data[position].displayType.viewType
    }

    /**
     * The adapter's list is changed and the row removal is signalled first, so the row disappears
     * at once. The page manager, if present, then drops the node at the same index, so both lists
     * must stay in the same order. If pageManager is null, only the adapter's list changes.
     */
    override fun onRemoveClicked(node: MusicNode, index: Int) {
        updateDataImmediate(data.removeItem(index), false)
        notifyItemRemoved(index)

        viewModel.pageManager?.deleteNode(index)
        viewModel.pageManager?.notifyNodeDeleted(node)

    }

}
