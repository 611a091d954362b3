/*
 * Adds fixed gaps between items of a LinearLayoutManager list. Every item gets thickness after it,
 * except the last, which gets endThickness instead, and the first item also gets startThickness
 * before it. A resource id of 0 means no start or end space, and layout managers that are not
 * linear get no offsets.
 */
package com.selrono.itemDecoration

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SimpleSpacesItemDecoration(
    context: Context,
    @DimenRes thicknessRes: Int,
    @DimenRes startThicknessRes: Int = 0,
    @DimenRes endThicknessRes: Int = 0
) : RecyclerView.ItemDecoration() {

    private val thickness = context.resources.getDimensionPixelSize(thicknessRes)
    private val startThickness = if(startThicknessRes != 0) context.resources.getDimensionPixelSize(startThicknessRes) else 0
    private val endThickness = if(endThicknessRes != 0) context.resources.getDimensionPixelSize(endThicknessRes) else 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)

        val itemCount = parent.adapter?.itemCount ?: 0
        val viewAdapterPosition = parent.getChildAdapterPosition(view)
        val isFirst = viewAdapterPosition == 0
        // A view with no adapter position (-1) is neither first nor last unless the adapter is
        // empty, in which case -1 equals itemCount - 1.
        val isLast = viewAdapterPosition == itemCount - 1

        (parent.layoutManager as? LinearLayoutManager)?.let {
            when (it.orientation) {
                RecyclerView.HORIZONTAL -> {
                    // A single-item list is both first and last, so it gets only the start and end
                    // spacing.
                    outRect.right = if (isLast) endThickness else thickness
                    if (isFirst) outRect.left = startThickness
                }
                RecyclerView.VERTICAL -> {
                    outRect.bottom = if (isLast) endThickness else thickness
                    if (isFirst) outRect.top = startThickness
                }
            }
        }
    }
}
