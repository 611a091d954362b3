/*
 * Backs the reorderable music queue list. Queue entries, a full-screen icon message and a
 * page-loading row each map to their own private view type, and anything else gets the unknown
 * row. Drags and remove taps change the adapter's list and are then reported to the view model's
 * pageManager; when that manager is null, only the list changes. Queue rows receive this adapter
 * as their remove listener, along with the touch helper, view model and service.
 */
package com.selrono.controlapp.dev.music.queue

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.holders.MusicIconMessageViewHolder
import com.selrono.controlapp.dev.music.holders.MusicPageLoadingViewHolder
import com.selrono.controlapp.dev.music.holders.MusicUnknownViewHolder
import com.selrono.controlapp.dev.music.holders.OnMusicNodeClickListener
import com.selrono.controlapp.dev.music.holders.OnMusicNodeRemoveListener
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicNodeDisplayType
import com.selrono.core.data.service.Service
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListViewHolder
import com.evrino.mvi.views.MviTouchableListAdapter

class MusicQueueAdapter(
    fragment: Fragment,
    private val viewModel: MusicQueueViewModel,
    val listener: OnMusicNodeClickListener,
    val service: Service
) : MviTouchableListAdapter<MusicNode>(fragment), OnMusicNodeRemoveListener {
    /**
     * Private numbers that getItemViewType and onCreateViewHolder must agree on; Integer.MIN_VALUE
     * matches none of them and so ends at the unknown row.
     */
    companion object {
        private const val MUSIC_QUEUE_ITEM_TYPE = -100
        private const val ICON_MESSAGE_TYPE = -99
        private const val PAGE_LOADING_TYPE = -98
    }

    /**
     * Rows can be dragged up or down only.
     */
    override val dragFlags: Int
        get() = ItemTouchHelper.UP or ItemTouchHelper.DOWN

    override val detectMoves: Boolean
        get() = true

    /**
     * Identity is the uid alone, with no display-type check and no fallback for blank uids.
     */
    override fun areItemsTheSame(oldItem: MusicNode, newItem: MusicNode): Boolean =
        oldItem.uid == newItem.uid

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out MusicNode> =
        when (viewType) {
            // touchHelper comes from the base adapter and is passed to the queue row together with
            // this adapter as remove listener.
            MUSIC_QUEUE_ITEM_TYPE -> MusicQueueItemViewHolder(
                parent.inflate(R.layout.listview_item_music_queue),
                listener, this, touchHelper, viewModel, service
            )
            ICON_MESSAGE_TYPE -> MusicIconMessageViewHolder(
                parent.inflate(R.layout.listview_item_music_icon_message)
            )
            PAGE_LOADING_TYPE -> MusicPageLoadingViewHolder(
                parent.inflate(R.layout.listview_item_music_page_loading)
            )
            else -> MusicUnknownViewHolder(parent.inflate(R.layout.listview_item_music_unknown))
        }

    /**
     * Maps display types to this adapter's own constants; every other type gives
     * Integer.MIN_VALUE.
     */
    override fun getItemViewType(position: Int): Int {
        return when (data[position].displayType) {
            MusicNodeDisplayType.LIST -> MUSIC_QUEUE_ITEM_TYPE
            MusicNodeDisplayType.FULLSCREEN -> ICON_MESSAGE_TYPE
            MusicNodeDisplayType.PAGE_LOADING -> PAGE_LOADING_TYPE
            else -> Integer.MIN_VALUE
        }
    }

    override fun onUserMovedItem(fromIndex: Int, toIndex: Int) {
        // Mirrors the user's move from fromIndex to toIndex into the page manager's order.
        viewModel.pageManager?.moveNode(fromIndex, toIndex)
    }

    /**
     * When a touch ends, reports the dragged node and its final position. Holders that are not
     * queue rows, rows with no bound item and rows no longer in the adapter (NO_POSITION) are
     * ignored.
     */
    override fun onTouchComplete(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is MusicQueueItemViewHolder) {
            viewHolder.boundItem?.let { node ->
                if (viewHolder.adapterPosition == RecyclerView.NO_POSITION) {
                    return
                }
                viewModel.pageManager?.notifyNodeMoved(node, viewHolder.adapterPosition)
            }
        }
    }

    override fun onRemoveClicked(node: MusicNode, index: Int) {
        // Remove the item from the list before notifying the page manager of the deletion.
        removeItem(index)

        // deleteNode gets the same index that was just removed from the adapter, which keeps both
        // lists aligned; notifyNodeDeleted then receives the node itself.
        viewModel.pageManager?.deleteNode(index)
        viewModel.pageManager?.notifyNodeDeleted(node)
    }
}
