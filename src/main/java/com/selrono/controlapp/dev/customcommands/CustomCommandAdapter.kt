/*
 * Shows each custom command as a button in a list. The view holder sets the button text from the
 * item's title. On click, it passes that item's service request to the listener given to the
 * adapter.
 */
package com.selrono.controlapp.dev.customcommands

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selrono.controlapp.R
import com.evrino.mvi.extensions.inflate
import com.evrino.mvi.views.MviListAdapter
import com.evrino.mvi.views.MviListViewHolder
import kotlinx.android.synthetic.main.listview_item_custom_command.*

class CustomCommandAdapter(fragment: Fragment, private val listener: OnCommandClickListener) : MviListAdapter<CustomCommandItem>(fragment) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviListViewHolder<out CustomCommandItem>
        = CustomCommandViewHolder(parent.inflate(R.layout.listview_item_custom_command))

    inner class CustomCommandViewHolder(itemView: View) : MviListViewHolder<CustomCommandItem>(itemView) {

        init {
            commandButton.setOnClickListener {
                // Clicks while no item is bound are ignored, because the request is read from
                // boundItem at click time.
                boundItem?.let { listener.onCommandClicked(it.request) }
            }
        }

        override fun onBind(item: CustomCommandItem) {
            commandButton.text = item.title
        }
    }
}
