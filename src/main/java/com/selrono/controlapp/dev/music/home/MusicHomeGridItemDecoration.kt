package com.selrono.controlapp.dev.music.home

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.NO_POSITION

import com.selrono.controlapp.R
import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicNodeDisplayType

/**
 * Decorates MusicGrid items with dynamic padding depending on the bound items position in the list
 * of grid items and the span count.
 *
 * This decorator also applies padding to non-grid items preceded or succeeded by grid
 * items in the list. Padding is equal to half of the thickness value, which is also used to drive
 * the grid gutters.
 */
class MusicHomeGridItemDecoration(
        context: Context,
        private val adapter: RecyclerView.Adapter<*>
) : RecyclerView.ItemDecoration() {

    private val thickness = context.resources.getDimensionPixelSize(R.dimen.row02)
    private var gridStartIndex = NO_POSITION

    /**
     * Check if the current set of items contains grid items
     */
    val hasGridItems get() = gridStartIndex != NO_POSITION

    /**
     * Recomputes the index of the first grid node in the given list, or NO_POSITION when the list
     * has no grid nodes.
     */
    fun updateGridStartIndex(nodes: List<MusicNode>) {
        // getItemOffsets reads the cached index, so this must run whenever the node list changes.
        for (i in nodes.indices) {
            if (nodes[i].isGridItem) {
                gridStartIndex = i
                return
            }
        }
        gridStartIndex = NO_POSITION
    }

    override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
    ) {
        // The base call zeroes outRect, so any side not set below stays at 0.
        super.getItemOffsets(outRect, view, parent, state)

        val position = parent.getChildAdapterPosition(view)
        if (position != NO_POSITION) {
            if (position.isGridItem()) {
                // Half above and half below each grid row adds up to one full thickness between
                // rows.
                outRect.top = thickness / 2
                outRect.bottom = thickness / 2
                val spanCount = parent.spanCount
                // The span is counted from the first grid node, so grid nodes are assumed to run
                // without a break from gridStartIndex. Example: thickness 24 and 3 spans give
                // left/right of 24/8, 16/16 and 8/24. That leaves a 24 gap between neighbours and
                // a full 24 at the outer edges.
                val currentSpan = (position - gridStartIndex) % spanCount
                outRect.left = thickness - ((currentSpan * thickness) / spanCount)
                outRect.right = ((currentSpan + 1) * thickness / spanCount)
            } else {
                // A non-grid row gets half the thickness below it when the next row is grid, and
                // above it when the previous row is grid.
                val prevItemOffset = (position + 1).isGridItem()
                val succItemOffset = (position - 1).isGridItem()
                if (prevItemOffset) {
                    outRect.bottom = thickness / 2
                }
                if (succItemOffset) {
                    outRect.top = thickness / 2
                }
            }
        }
    }

    /***
     * Read the current view type from the adapter at the given index, if it is a grid view then
     * this will return true. If the index is non-applicable for the current set of nodes then
     * false is returned.
     */
    private fun Int.isGridItem() = adapter.itemCount.let { count ->
        this >= 0 && count > this && adapter.getItemViewType(this) == MusicHomeAdapter.GRID_ITEM_TYPE
    }

    /**
     * Checks the node's display type. If it is a grid node will return true.
     */
    private val MusicNode.isGridItem get() = displayType == MusicNodeDisplayType.GRID

    /**
     * Helper to fetch the number of span columns. If there is no layout manager attached or it is
     * not a GridLayoutManager then this returns zero.
     */
    private val RecyclerView.spanCount get() =
        (layoutManager as? GridLayoutManager)?.spanCount ?: 0
}
