/*
 * Builds one streamer row per item by inflating the row layout and handing it to a view holder
 * with the click listener and view model; list diffing matches rows by device identifier.
 */
package com.selrono.controlapp.dev.music.streamers

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder

class MusicStreamersAdapter(
    fragment: Fragment,
    private val viewModel: MusicStreamersViewModel,
    private val listener: OnStreamerClickListener
) : MviListAdapter<MusicStreamerItem>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out MusicStreamerItem> {
        return MusicStreamerViewHolder(parent.inflate(R.layout.listview_item_music_streamer), listener, viewModel)
    }

    /**
     * Only id is compared, so a new song on the same device still counts as the same item.
     */
    override fun areItemsTheSame(oldItem: MusicStreamerItem, newItem: MusicStreamerItem): Boolean {
        return oldItem.id == newItem.id
    }
}
