/*
 * Shows a node's title and the title of its selected child, using the "selected" argument as an
 * index into the children. Tapping the row opens a bottom sheet that lists the children by title.
 * Picking one notifies the listener and updates the picker text at once.
 */
package com.selrono.controlapp.dev.music.holders

import android.view.View
import android.widget.TextView
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.framework.bottomsheet.TypedSimpleListBottomSheetDialog
import com.selrono.core.connection.SavantMessages
import com.evrino.mvi.views.MviListViewHolder

class MusicTextPickerViewHolder(
        itemView: View,
        private val listener: OnMusicNodeClickListener
) : MviListViewHolder<MusicNode>(itemView) {

    init {
        itemView.setOnClickListener {
            boundItem?.let { item ->
                if(item.children.isNotEmpty()) {
                    showBottomSheet(item)
                }
            }
        }
    }

    private fun showBottomSheet(parent: MusicNode) {
        TypedSimpleListBottomSheetDialog(context,
                parent.children,
                { it.title ?: "" },
                { _, item ->
                    listener.onNodeClicked(item)
                    // Updates the text right away instead of waiting for a rebind.
                    containerView.findViewById<TextView>(R.id.pickerTextView).text = item.title
                }
        ).show()
    }

    override fun onBind(item: MusicNode) {
        containerView.findViewById<TextView>(R.id.titleTextView).text = item.title
        val selected = SavantMessages.getIntValue(item.arguments["selected"])
        // An index at or past the end leaves the text alone and hides the view. For example, with
        // 3 children and selected 3, the picker text is GONE.
        if(selected < item.children.size) {
            containerView.findViewById<TextView>(R.id.pickerTextView).text = item.children[selected].title
        }
        containerView.findViewById<TextView>(R.id.pickerTextView).visibility = if(selected < item.children.size) View.VISIBLE else View.GONE
    }
}
