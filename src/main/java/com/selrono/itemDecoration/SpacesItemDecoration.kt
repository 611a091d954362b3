package com.selrono.itemDecoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [space] pixels between items, at the left and right edges, below every item and above the
 * first row, so items in a list or grid are evenly separated.
 */
class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = if (position >= 0) position % spanCount else 0
        outRect.left = space - column * space / spanCount
        outRect.right = (column + 1) * space / spanCount
        outRect.bottom = space
        outRect.top = if (position in 0 until spanCount) space else 0
    }
}
