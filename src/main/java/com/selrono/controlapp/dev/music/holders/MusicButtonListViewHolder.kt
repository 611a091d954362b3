/*
 * Row that hosts a nested RecyclerView of button items. Init attaches one MusicButtonListAdapter
 * and a spacing decoration, and each bind passes the node's children to that adapter.
 */
package com.selrono.controlapp.dev.music.holders

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.MusicButtonListAdapter
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.itemDecoration.SimpleSpacesItemDecoration
import com.evrino.mvi.views.MviListViewHolder

class MusicButtonListViewHolder(
    itemView: View,
    fragment: Fragment,
    listener: OnMusicNodeClickListener
) : MviListViewHolder<MusicNode>(itemView) {

    private val recyclerView: RecyclerView
        get() = containerView.findViewById(R.id.recyclerView)

    private val adapter = MusicButtonListAdapter(fragment, listener)

    init {
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(SimpleSpacesItemDecoration(context, R.dimen.row02))
    }

    override fun onBind(item: MusicNode) {
        // The adapter is reused across binds, so recycling the row only swaps its data.
        adapter.updateData(item.children)
    }
}
