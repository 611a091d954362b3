/*
 * Builds the list adapter for music browse pages, choosing a view holder and layout from each
 * MusicNode's display type. getItemViewType turns a node into its display type's viewType int, and
 * onCreateViewHolder turns that int back through MusicNodeDisplayType.fromViewType, so the two
 * mappings must stay consistent. areItemsTheSame decides item identity from display type plus uid.
 * Most holders get the shared click listener; some also receive the Service, the fragment, the
 * optional view model or the text manager.
 */
package com.selrono.controlapp.dev.music.browse

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.holders.MusicBrowseListViewHolder
import com.selrono.controlapp.dev.music.holders.MusicButtonListViewHolder
import com.selrono.controlapp.dev.music.holders.MusicHeaderViewHolder
import com.selrono.controlapp.dev.music.holders.MusicIconMessageViewHolder
import com.selrono.controlapp.dev.music.holders.MusicLargeImageViewHolder
import com.selrono.controlapp.dev.music.holders.MusicLinkButtonViewHolder
import com.selrono.controlapp.dev.music.holders.MusicPageLoadingViewHolder
import com.selrono.controlapp.dev.music.holders.MusicRoundedButtonViewHolder
import com.selrono.controlapp.dev.music.holders.MusicRoundedSpotifyButtonViewHolder
import com.selrono.controlapp.dev.music.holders.MusicSingleGridViewHolder
import com.selrono.controlapp.dev.music.holders.MusicTextBlockViewHolder
import com.selrono.controlapp.dev.music.holders.MusicTextButtonViewHolder
import com.selrono.controlapp.dev.music.holders.MusicTextInputViewHolder
import com.selrono.controlapp.dev.music.holders.MusicTextPickerViewHolder
import com.selrono.controlapp.dev.music.holders.MusicToggleViewHolder
import com.selrono.controlapp.dev.music.holders.MusicUnknownViewHolder
import com.selrono.controlapp.dev.music.holders.OnMusicNodeClickListener
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicNodeDisplayType
import com.selrono.controlapp.dev.music.search.holders.MusicSearchResultViewHolder
import com.selrono.controlapp.dev.music.utils.MusicTextManager
import com.selrono.core.data.service.Service
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

/**
 * One textManager instance is shared by every text-input holder this adapter creates, and it
 * defaults to a new MusicTextManager per adapter; viewModel may be null.
 */
class MusicBrowseAdapter(
    private val fragment: Fragment,
    private val listener: OnMusicNodeClickListener,
    private val service: Service,
    private val textManager: MusicTextManager = MusicTextManager(),
    private val viewModel: MusicBrowseViewModel? = null
): MviListAdapter<MusicNode>(fragment) {

    /**
     * Nodes are the same item only when their display types match; then non-blank uids on both
     * sides decide, otherwise full equality does. Example: a HEADER and a LIST both with uid "a"
     * differ; two LIST nodes with uid "a" match even if their other fields differ.
     */
    override fun areItemsTheSame(oldItem: MusicNode, newItem: MusicNode): Boolean {
        return if (oldItem.displayType == newItem.displayType) {
            if (!oldItem.uid.isBlank() && !newItem.uid.isBlank()) {
                oldItem.uid == newItem.uid
            } else {
                // With a blank uid on either side, any field change makes the nodes count as
                // different items.
                oldItem == newItem
            }
        } else {
            false
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The int returned here is what onCreateViewHolder receives, so it must be one
        // fromViewType can map back to the same display type.
        return data[position].displayType.viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out MusicNode> {
        // Any display type without a branch here falls to the else case, which builds
        // MusicUnknownViewHolder with its own layout.
        return when (MusicNodeDisplayType.fromViewType(viewType)) {
            // LIST and ARTIST_LIST share one holder and layout, and this is the only holder given
            // the optional viewModel.
            MusicNodeDisplayType.LIST, MusicNodeDisplayType.ARTIST_LIST -> MusicBrowseListViewHolder(parent.inflate(R.layout.listview_item_music_browse_list), listener, service, viewModel)
            MusicNodeDisplayType.BUTTON_LIST -> MusicButtonListViewHolder(parent.inflate(R.layout.listview_item_music_button_list), fragment, listener)
            MusicNodeDisplayType.SINGLE_GRID -> MusicSingleGridViewHolder(parent.inflate(R.layout.listview_item_music_single_grid), listener, service)
            MusicNodeDisplayType.HEADER -> MusicHeaderViewHolder(parent.inflate(R.layout.listview_item_music_header), listener)
            MusicNodeDisplayType.SEARCH_LIST -> MusicSearchResultViewHolder(parent.inflate(R.layout.listview_item_music_search_result), listener, service)
            // FULLSCREEN and NO_RESULTS share the icon-message holder, which, like page loading,
            // gets no click listener.
            MusicNodeDisplayType.FULLSCREEN, MusicNodeDisplayType.NO_RESULTS -> MusicIconMessageViewHolder(parent.inflate(R.layout.listview_item_music_icon_message))
            MusicNodeDisplayType.PAGE_LOADING -> MusicPageLoadingViewHolder(parent.inflate(R.layout.listview_item_music_page_loading))
            MusicNodeDisplayType.TEXT_BUTTON -> MusicTextButtonViewHolder(parent.inflate(R.layout.listview_item_music_text_button), listener)
            MusicNodeDisplayType.SPOTIFY_ROUNDED_BUTTON_OUTLINE -> MusicRoundedSpotifyButtonViewHolder(parent.inflate(R.layout.listview_item_music_rounded_button_filled), listener)
            // Outline and filled rounded buttons share MusicRoundedButtonViewHolder and differ
            // only in the layout inflated.
            MusicNodeDisplayType.ROUNDED_BUTTON_OUTLINE -> MusicRoundedButtonViewHolder(parent.inflate(R.layout.listview_item_music_rounded_button_outline), listener)
            MusicNodeDisplayType.ROUNDED_BUTTON_FILLED -> MusicRoundedButtonViewHolder(parent.inflate(R.layout.listview_item_music_rounded_button_filled), listener)
            MusicNodeDisplayType.LINK_BUTTON -> MusicLinkButtonViewHolder(parent.inflate(R.layout.listview_item_music_link_button), listener)
            MusicNodeDisplayType.TEXT_BLOCK -> MusicTextBlockViewHolder(parent.inflate(R.layout.listview_item_music_text_blocks), listener)
            MusicNodeDisplayType.PICKER -> MusicTextPickerViewHolder(parent.inflate(R.layout.listview_item_music_text_picker), listener)
            // Password and clear-text inputs share one holder and layout and receive the
            // textManager instead of the click listener; the adapter does not tell the two types
            // apart here.
            MusicNodeDisplayType.PASSWORD_TEXT_INPUT, MusicNodeDisplayType.CLEAR_TEXT_INPUT -> MusicTextInputViewHolder(parent.inflate(R.layout.listview_item_music_text_input), textManager)
            MusicNodeDisplayType.LARGE_IMAGE -> MusicLargeImageViewHolder(parent.inflate(R.layout.listview_item_music_large_image), listener)
            MusicNodeDisplayType.TOGGLE -> MusicToggleViewHolder(parent.inflate(R.layout.listview_item_music_toggle), listener)
            else -> MusicUnknownViewHolder(parent.inflate(R.layout.listview_item_music_unknown))
        }
    }
}
