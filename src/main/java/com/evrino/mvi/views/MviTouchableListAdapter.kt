package com.evrino.mvi.views

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.evrino.mvi.extensions.moveItem
import com.evrino.mvi.extensions.removeItem

/**
 * An [MviListAdapter] whose rows the user can drag to reorder, either after a long press or
 * through [touchHelper].startDrag from a row's drag handle. Each step of a drag moves the item in
 * [data] and is reported to [onUserMovedItem].
 */
abstract class MviTouchableListAdapter<T>(lifecycleOwner: LifecycleOwner) : MviListAdapter<T>(lifecycleOwner) {

    /**
     * The directions rows can be dragged in, as ItemTouchHelper flags.
     */
    open val dragFlags: Int
        get() = ItemTouchHelper.UP or ItemTouchHelper.DOWN

    protected val touchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            makeMovementFlags(if ((viewHolder as? MviListViewHolder<*>)?.moveEnabled == true) dragFlags else 0, 0)

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val fromIndex = viewHolder.adapterPosition
            val toIndex = target.adapterPosition
            if (fromIndex == RecyclerView.NO_POSITION || toIndex == RecyclerView.NO_POSITION) return false
            replaceData(data.moveItem(fromIndex, toIndex))
            notifyItemMoved(fromIndex, toIndex)
            onUserMovedItem(fromIndex, toIndex)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) onDragStart(viewHolder)
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            onTouchComplete(viewHolder)
        }
    })

    /**
     * Removes the row at [index] from the list.
     */
    fun removeItem(index: Int) {
        replaceData(data.removeItem(index))
        notifyItemRemoved(index)
    }

    /**
     * A drag has moved the item at [fromIndex] to [toIndex].
     */
    open fun onUserMovedItem(fromIndex: Int, toIndex: Int) {}

    /**
     * The user has picked up [viewHolder] to drag it.
     */
    open fun onDragStart(viewHolder: RecyclerView.ViewHolder) {}

    /**
     * The user has let go of [viewHolder].
     */
    open fun onTouchComplete(viewHolder: RecyclerView.ViewHolder) {}

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        touchHelper.attachToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        touchHelper.attachToRecyclerView(null)
        super.onDetachedFromRecyclerView(recyclerView)
    }
}
