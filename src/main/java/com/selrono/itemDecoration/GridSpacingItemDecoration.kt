/*
 * Spaces the cells of a GridLayoutManager evenly. Every row except the first gets a top gap of one
 * thickness, and each cell's left and right offsets share the horizontal gap so that all cells
 * lose the same width. Row and column are derived from the adapter position and the span count.
 */
package com.selrono.itemDecoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.LazyThreadSafetyMode

class GridSpacingItemDecoration(context: Context, @DimenRes thicknessRes: Int) : RecyclerView.ItemDecoration() {

    /**
     * The pixel size is resolved once, on first use, without locking.
     */
    private val thickness by lazy(LazyThreadSafetyMode.NONE) {
        context.resources.getDimensionPixelSize(thicknessRes)
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        if (getRow(parent, view) > 0) {
            outRect.top = thickness
        }
        val column = getColumn(parent, view)
        val spanCount = getSpanCount(parent)
        // Example with thickness 12 and 3 spans: the left/right offsets are 0/8, 4/4 and 8/0. Each
        // cell loses 8 px, and each gap between neighbours sums to 12 (8+4, 4+8).
        outRect.left = column * thickness / spanCount
        outRect.right = thickness - (column + 1) * thickness / spanCount
    }

    private fun getRow(parent: RecyclerView, child: View): Int {
        return parent.getChildAdapterPosition(child) / getSpanCount(parent)
    }

    private fun getColumn(parent: RecyclerView, child: View): Int {
        return parent.getChildAdapterPosition(child) % getSpanCount(parent)
    }

    private fun getSpanCount(parent: RecyclerView): Int {
        // A layout manager that is not a GridLayoutManager yields 0.
        return (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 0
    }
}
