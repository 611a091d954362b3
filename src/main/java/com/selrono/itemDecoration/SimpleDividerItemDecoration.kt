/*
 * Reserves space after each item and paints a solid divider of the same thickness into that space,
 * along the chosen orientation. getItemOffsets adds thickness below items (vertical) or to their
 * right (horizontal), and onDraw fills that strip for each attached child. An orientation other
 * than the two RecyclerView constants gets neither offsets nor drawing.
 */
package com.selrono.itemDecoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a divider after each child; the last child gets one only when drawAfterLast is set.
 */
class SimpleDividerItemDecoration(
    context: Context,
    @ColorRes colorRes: Int,
    @DimenRes thicknessRes: Int,
    private val orientation: Int = RecyclerView.VERTICAL,
    private val drawAfterLast: Boolean = false
) : RecyclerView.ItemDecoration() {

    private val thickness = context.resources.getDimensionPixelSize(thicknessRes)
    /**
     * Scratch rect reused by the draw loops and refilled for each child.
     */
    private val bounds = Rect()

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, colorRes)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {

        if (parent.layoutManager == null) {
            return
        }

        if (orientation == RecyclerView.HORIZONTAL) {
            drawHorizontal(c, parent)
        } else if (orientation == RecyclerView.VERTICAL) {
            drawVertical(c, parent)
        }
    }

    private fun drawVertical(canvas: Canvas, view: RecyclerView) {
        canvas.save()

        // With clipToPadding, dividers span only the padded content width, and the canvas is
        // clipped so dividers scrolled into the padding are hidden; otherwise they run the full
        // width.
        if (view.clipToPadding) {
            bounds.left = view.paddingLeft
            bounds.right = view.width - view.paddingRight
            canvas.clipRect(bounds.left, view.paddingTop, bounds.right, view.height - view.paddingBottom)
        } else {
            bounds.left = 0
            bounds.right = view.width
        }

        // This counts attached children only, so the child left out is the last one on screen.
        // With no children the count is -1, and the loop does not run.
        val childCount: Int = view.childCount - if (!drawAfterLast) 1 else 0
        val left = bounds.left
        val right = bounds.right

        for (i in 0 until childCount) {
            val child = view.getChildAt(i)
            // Decorated bounds include the offset space, so their bottom is the bottom of the
            // reserved gap; left and right are then reset to the shared span.
            view.getDecoratedBoundsWithMargins(child, bounds)
            bounds.left = left
            bounds.right = right

            // Example: decorated bottom 200, translationY 10.4 and thickness 2 give a divider from
            // 208 to 210, so it moves with an animating item.
            bounds.bottom += Math.round(child.translationY)
            bounds.top = bounds.bottom - thickness
            canvas.drawRect(bounds, paint)
        }

        // Restoring removes the clip so later drawing on this canvas is unaffected.
        canvas.restore()
    }

    private fun drawHorizontal(canvas: Canvas, view: RecyclerView) {
        canvas.save()

        if (view.clipToPadding) {
            bounds.top = view.paddingTop
            bounds.bottom = view.height - view.paddingBottom
            canvas.clipRect(view.paddingLeft, bounds.top, view.width - view.paddingRight, bounds.bottom)
        } else {
            bounds.top = 0
            bounds.bottom = view.height
        }
        val top = bounds.top
        val bottom = bounds.bottom

        val childCount: Int = view.childCount - if (!drawAfterLast) 1 else 0

        for (i in 0 until childCount) {
            val child = view.getChildAt(i)
            view.getDecoratedBoundsWithMargins(child, bounds)
            bounds.top = top
            bounds.bottom = bottom

            // Mirrors the vertical case along x: the divider fills the last thickness pixels
            // before the decorated right edge, shifted by translationX.
            bounds.right += Math.round(child.translationX)
            bounds.left = bounds.right - thickness
            canvas.drawRect(bounds, paint)
        }

        canvas.restore()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        when (orientation) {
            RecyclerView.HORIZONTAL -> outRect.set(0, 0, thickness, 0)
            RecyclerView.VERTICAL -> outRect.set(0, 0, 0, thickness)
        }
    }
}
