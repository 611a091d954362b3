package com.selrono.controlapp.services.av.grid

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/**
 * Snaps a horizontal grid to whole pages of [columns] columns, so a fling or a drag always comes
 * to rest with the first column of a page at the start edge.
 */
class GridPagerSnapHelper(private val columns: Int) : SnapHelper() {

    private var horizontalHelper: OrientationHelper? = null

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val out = IntArray(2)
        if (layoutManager.canScrollHorizontally()) {
            val helper = getHorizontalHelper(layoutManager)
            out[0] = helper.getDecoratedStart(targetView) - helper.startAfterPadding
        }
        return out
    }

    /**
     * The first item of whichever page, the current or the next one, starts nearer the edge.
     */
    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        val gridManager = layoutManager as? GridLayoutManager ?: return null
        val firstVisible = gridManager.findFirstVisibleItemPosition()
        if (firstVisible == RecyclerView.NO_POSITION) return null

        val helper = getHorizontalHelper(layoutManager)
        val pageSize = itemsPerPage(gridManager)
        val currentPageStart = (firstVisible / pageSize) * pageSize
        val current = gridManager.findViewByPosition(currentPageStart)
        val next = gridManager.findViewByPosition(currentPageStart + pageSize)
        if (current == null) return next
        if (next == null) return current

        val currentDistance = Math.abs(helper.getDecoratedStart(current) - helper.startAfterPadding)
        val nextDistance = Math.abs(helper.getDecoratedStart(next) - helper.startAfterPadding)
        return if (currentDistance <= nextDistance) current else next
    }

    /**
     * A fling moves one page in its direction from the page in view.
     */
    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        val gridManager = layoutManager as? GridLayoutManager ?: return RecyclerView.NO_POSITION
        val itemCount = gridManager.itemCount
        val firstVisible = gridManager.findFirstVisibleItemPosition()
        if (itemCount == 0 || firstVisible == RecyclerView.NO_POSITION) return RecyclerView.NO_POSITION

        val pageSize = itemsPerPage(gridManager)
        val currentPageStart = (firstVisible / pageSize) * pageSize
        val target = if (velocityX > 0) currentPageStart + pageSize else currentPageStart
        return target.coerceAtMost(itemCount - 1)
    }

    private fun itemsPerPage(layoutManager: GridLayoutManager) = layoutManager.spanCount * columns

    private fun getHorizontalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        val helper = horizontalHelper
        if (helper == null || helper.layoutManager !== layoutManager) {
            return OrientationHelper.createHorizontalHelper(layoutManager).also { horizontalHelper = it }
        }
        return helper
    }
}
