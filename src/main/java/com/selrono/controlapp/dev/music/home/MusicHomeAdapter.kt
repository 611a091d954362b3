/*
 * Binds music home nodes to RecyclerView rows and lets the user drag grid rows around.
 * getItemViewType maps each node's display type to a private code, and onCreateViewHolder turns
 * that code into a holder. A drag runs through three callbacks in order: onDragStart enters edit
 * mode, onUserMovedItem forwards each swap to the page manager, and onTouchComplete reports the
 * final position when the touch ends.
 */
package com.selrono.controlapp.dev.music.home

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.holders.MusicCarouselViewHolder
import com.selrono.controlapp.dev.music.holders.MusicCompactViewHolder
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

/**
 * Touchable list adapter that holds music home nodes
 */
class MusicHomeAdapter(
        private val fragment: Fragment,
        private val listener: OnMusicNodeClickListener,
        private val nodeRemoveListener: OnMusicNodeRemoveListener,
        private val viewModel: MusicHomeViewModel,
        private val service: Service
) : MviTouchableListAdapter<MusicNode>(fragment) {

    /**
     * Grid rows may be dragged in all four directions, so items can move across columns as well as
     * rows.
     */
    override val dragFlags: Int
        get() = ItemTouchHelper.UP or
                ItemTouchHelper.DOWN or
                ItemTouchHelper.START or
                ItemTouchHelper.END

    override val detectMoves: Boolean
        get() = true

    /**
     * Grid nodes match by uid alone, so a grid node whose other fields changed still counts as the
     * same row. Any pair that is not two grids or two carousels falls back to full equality.
     */
    override fun areItemsTheSame(oldItem: MusicNode, newItem: MusicNode): Boolean {
        return when {
            // Any two carousel nodes count as the same item.
            oldItem.displayType == MusicNodeDisplayType.CAROUSEL &&
                    newItem.displayType == MusicNodeDisplayType.CAROUSEL -> true
            // This is a special case for grid items. We don't want to remove/replace this node in
            // the adapter when dragging. ItemTouchHelper handles swapping of adjacent items and
            // if we remove/replace the view holder then all the item touch meta data crashes
            oldItem.displayType == MusicNodeDisplayType.GRID &&
                    newItem.displayType == MusicNodeDisplayType.GRID ->
                        oldItem.uid == newItem.uid
            else -> oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out MusicNode> {
        return when (viewType) {
            GRID_ITEM_TYPE -> MusicHomeGridViewHolder(parent.inflate(R.layout.listview_item_music_home_grid), listener, nodeRemoveListener, service, viewModel)
            COMPACT_ITEM_TYPE -> MusicCompactViewHolder(parent.inflate(R.layout.listview_item_music_compact), listener)
            ICON_MESSAGE_TYPE -> MusicIconMessageViewHolder(parent.inflate(R.layout.listview_item_music_icon_message))
            CAROUSEL_ITEM_TYPE -> MusicCarouselViewHolder(parent.inflate(R.layout.listview_item_music_carousel), fragment, listener, service, viewModel.carouselManager)
            PAGE_LOADING_TYPE -> MusicPageLoadingViewHolder(parent.inflate(R.layout.listview_item_music_page_loading))
            else -> MusicUnknownViewHolder(parent.inflate(R.layout.listview_item_music_unknown))
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        // Any display type not listed maps to Integer.MIN_VALUE, which matches none of the codes
        // in onCreateViewHolder, so such nodes get a MusicUnknownViewHolder.
        return when (item.displayType) {
            MusicNodeDisplayType.COMPACT -> COMPACT_ITEM_TYPE
            MusicNodeDisplayType.FULLSCREEN -> ICON_MESSAGE_TYPE
            MusicNodeDisplayType.CAROUSEL -> CAROUSEL_ITEM_TYPE
            MusicNodeDisplayType.GRID -> GRID_ITEM_TYPE
            MusicNodeDisplayType.PAGE_LOADING -> PAGE_LOADING_TYPE
            else -> Integer.MIN_VALUE // Unknown display type
        }
    }

    override fun onDragStart(viewHolder: RecyclerView.ViewHolder) {
        // Only grid holders react; starting a drag on any other row leaves edit mode unchanged.
        if (viewHolder is MusicHomeGridViewHolder) {
            viewModel.setEditMode(true)
            viewHolder.updateDragging(true)
        }
    }

    override fun onUserMovedItem(fromIndex: Int, toIndex: Int) {
        // If pageManager is null the move is skipped.
        viewModel.pageManager?.moveNode(fromIndex, toIndex)
    }

    override fun onTouchComplete(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is MusicHomeGridViewHolder) {
            // Clears the dragging state first, so the holder stops showing as dragged even when no
            // move is reported.
            viewHolder.updateDragging(false)
            viewHolder.boundItem?.let { boundNode ->
                // Only report the move while the holder still has an adapter position
                if (viewHolder.adapterPosition != RecyclerView.NO_POSITION) {
                    // Reports only the position reached at the end of the touch, so a node dragged
                    // from 2 through 3 to 4 is reported once, with 4.
                    viewModel.pageManager?.notifyNodeMoved(boundNode, viewHolder.adapterPosition)
                }
            }
        }
    }

    companion object {
        /**
         * GRID_ITEM_TYPE is public because MusicHomeGridItemDecoration compares against it to
         * detect grid rows; the other codes are used only inside this adapter.
         */
        const val GRID_ITEM_TYPE = -100
        private const val CAROUSEL_ITEM_TYPE = -99
        private const val COMPACT_ITEM_TYPE = -98
        private const val ICON_MESSAGE_TYPE = -97
        private const val PAGE_LOADING_TYPE = -96
    }
}
