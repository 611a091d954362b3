/*
 * Spaces command buttons in a paged grid where items fill each column top to bottom, rowCount at a
 * time, and colCount columns make one page.
 */
package com.selrono.controlapp.services.av.grid

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class CommandGridItemDecoration (private val rowCount: Int, private val colCount: Int, private val margin: Int) : RecyclerView.ItemDecoration() {
    private val halfMargin = margin / 2

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)

        // With rowCount 2 and colCount 4, position 9 gives row 1, column 0 and page 1, so it gets
        // a full left margin that separates it from page 0.
        val row = position % rowCount
        val column = (position / rowCount) % colCount
        val page = position / (rowCount * colCount)
        val lastInPage = column == (colCount - 1)

        when {
            column == 0 -> {
                if (page > 0) {
                    outRect.left = margin
                }
                outRect.right = halfMargin

            }
            lastInPage -> outRect.left = halfMargin
            else -> {
                outRect.right = halfMargin
                outRect.left = halfMargin
            }
        }

        // The first row gets bottom spacing and every other row gets top spacing.
        if (row == 0) {
            outRect.bottom = halfMargin
        } else {
            outRect.top = halfMargin
        }
    }
}
