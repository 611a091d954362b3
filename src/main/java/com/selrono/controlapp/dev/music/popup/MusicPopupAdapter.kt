/*
 * Turns a popup's list of MusicNode items into rows, choosing a layout and holder from each node's
 * display type. getItemViewType gives each node its display type's viewType number, and
 * onCreateViewHolder turns that number back into a display type through fromViewType, so the two
 * must round-trip. Text buttons, outlined rounded buttons, text blocks and link buttons send
 * clicks to the listener given to the adapter; any other type gets an unknown-item row.
 */
package com.selrono.controlapp.dev.music.popup

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.holders.MusicLinkButtonViewHolder
import com.selrono.controlapp.dev.music.holders.MusicRoundedButtonViewHolder
import com.selrono.controlapp.dev.music.holders.MusicTextBlockViewHolder
import com.selrono.controlapp.dev.music.holders.MusicTextButtonViewHolder
import com.selrono.controlapp.dev.music.holders.MusicUnknownViewHolder
import com.selrono.controlapp.dev.music.holders.OnMusicNodeClickListener
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicNodeDisplayType
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class MusicPopupAdapter(
    fragment: Fragment,
    private val listener: OnMusicNodeClickListener
) : MviListAdapter<MusicNode>(fragment) {
    /**
     * Nodes with different display types are never the same item, even when their uids are equal,
     * because they use different view types.
     */
    override fun areItemsTheSame(oldItem: MusicNode, newItem: MusicNode): Boolean {
        if (oldItem.displayType != newItem.displayType) {
            return false
        }

        // Matching uids alone make two same-type nodes the same item, so a node whose other fields
        // changed keeps its row; this needs both uids to be non-blank.
        return if (oldItem.uid.isNotBlank() && newItem.uid.isNotBlank()) {
            oldItem.uid == newItem.uid
        } else {
            // If uid is blank, fall back to just == to determine duplicates
            oldItem == newItem
        }
    }

    /**
     * Any display type other than the four listed gets the unknown-item row, which is built
     * without the listener, so its clicks are not forwarded.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out MusicNode> =
        when (MusicNodeDisplayType.fromViewType(viewType)) {
            MusicNodeDisplayType.TEXT_BUTTON -> MusicTextButtonViewHolder(
                parent.inflate(R.layout.listview_item_music_text_button_popup),
                listener
            )
            MusicNodeDisplayType.ROUNDED_BUTTON_OUTLINE -> MusicRoundedButtonViewHolder(
                parent.inflate(R.layout.listview_item_music_rounded_button_outline_popup),
                listener
            )
            MusicNodeDisplayType.TEXT_BLOCK -> MusicTextBlockViewHolder(
                parent.inflate(R.layout.listview_item_music_text_blocks_popup),
                listener
            )
            MusicNodeDisplayType.LINK_BUTTON -> MusicLinkButtonViewHolder(
                parent.inflate(R.layout.listview_item_music_link_button_dark),
                listener
            )
            else -> MusicUnknownViewHolder(parent.inflate(R.layout.listview_item_music_unknown))
        }

    /**
     * data is the adapter's current list; the number returned here is the viewType that
     * onCreateViewHolder receives.
     */
    override fun getItemViewType(position: Int): Int {
        return data[position].displayType.viewType
    }
}
