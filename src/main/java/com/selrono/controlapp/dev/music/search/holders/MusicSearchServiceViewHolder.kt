/*
 * Shows one search service as a row with its name, an active checkbox and an icon, so the user can
 * select services and reorder them by dragging. The constructor wires a row click that passes the
 * bound service to the listener, and a touch handler on the drag button that starts a drag through
 * the given ItemTouchHelper. onBind only sets the row's contents.
 */
package com.selrono.controlapp.dev.music.search.holders

import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.search.MusicSearchService
import com.selrono.controlapp.dev.music.search.adapters.OnMusicSearchServiceActionListener
import com.selrono.controlapp.dev.music.utils.MusicViewUtils
import com.evrino.mvi.views.MviListViewHolder

class MusicSearchServiceViewHolder(
    itemView: View,
    listener: OnMusicSearchServiceActionListener,
    touchHelper: ItemTouchHelper
) : MviListViewHolder<MusicSearchService>(itemView) {

    /**
     * Overridden to true for this row type; the drag button set up in init is what starts the
     * move.
     */
    override val moveEnabled = true

    init {
        itemView.setOnClickListener {
            boundItem?.let { item -> listener.onSearchServiceClicked(item) }
        }
        // Starts the drag on the first touch-down, with no long press needed; the masked action
        // ignores pointer-index bits, so only the touch-down type is matched.
        containerView.findViewById<ImageButton>(R.id.dragButton).setOnTouchListener { _, event ->
            return@setOnTouchListener if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                touchHelper.startDrag(this)
                true
            } else {
                // Every other touch event is left unconsumed, so only the press itself is taken by
                // this handler.
                false
            }
        }
    }

    override fun onBind(item: MusicSearchService) {
        containerView.findViewById<TextView>(R.id.titleTextView).text = item.name
        // The checkbox is set on every bind so a recycled row always matches the bound service's
        // active flag; no checkbox listener is set here, so toggling is left to the row click.
        containerView.findViewById<CheckBox>(R.id.serviceSelectedCheckbox).isChecked = item.active
        containerView.findViewById<ImageView>(R.id.listImageView)
            .setImageResource(MusicViewUtils.getIconRes(item.icon))
    }
}
