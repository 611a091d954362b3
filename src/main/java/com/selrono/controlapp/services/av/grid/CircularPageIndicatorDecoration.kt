package com.selrono.controlapp.services.av.grid

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selrono.controlapp.R

// Will draw a circular page indicator similar to a ViewPager indicator for a RecyclerView
class CircularPageIndicatorDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val interpolator = AccelerateDecelerateInterpolator()

    private val circlePaint = Paint()

    // To Draw Rounded Rectangle Around Indicators
    private val roundedRectangle: Drawable

    companion object {
        /**
         * -0x1 is opaque white; the inactive colour is white with alpha 0x64.
         */
        private const val colorActive = -0x1
        private const val colorInactive = 0x64FFFFFF

        // Screen density (pixels per dp)
        private val DP = Resources.getSystem().displayMetrics.density
        private val indicatorHeight = 24f * DP
        private val indicatorItemLength = 3f * DP

        // Padding between indicators
        private val indicatorItemPadding = 8f * DP

        // Padding between indicators (from edge of left side to Active Circle)
        private val ItemPadding = 3f * DP
        private const val ITEMS_PER_PAGE = 8
    }

    init {
        circlePaint.strokeWidth = indicatorItemLength
        circlePaint.style = Paint.Style.STROKE
        circlePaint.isAntiAlias = true

        roundedRectangle = ContextCompat.getDrawable(context, R.drawable.drawable_rectangle_rounded)
                ?: ShapeDrawable()
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)

        // Division rounds up so a partial last page counts: 20 items give 3 pages, and 1 to 8 give 1.
        val numberItems = ((parent.adapter?.itemCount ?: 0) + ITEMS_PER_PAGE - 1) / ITEMS_PER_PAGE

        // A count of zero or one returns early.
        if (numberItems <= 1) return // Don't draw if the number of pages is 1 or less

        // Example: 3 pages at density 2 give 3 * 6 + 2 * 16 = 50 px.
        val indicatorTotalWidth = indicatorItemLength * numberItems + indicatorItemPadding * maxOf(0, (numberItems - 1))
        // Centres the row horizontally, shifted right by half of ItemPadding.
        val indicatorStartX = (parent.width - indicatorTotalWidth + ItemPadding) / 2f
        val indicatorPosY = parent.height - indicatorHeight / 2f

        drawIndicatorBackground(indicatorStartX, indicatorPosY, indicatorTotalWidth, canvas)
        drawInactiveIndicators(canvas, indicatorStartX, indicatorPosY, numberItems)

        // find the first visible item to position the active indicator
        val layoutManager = parent.layoutManager as GridLayoutManager

        val firstVisiblePos = layoutManager.findFirstVisibleItemPosition()

        if (firstVisiblePos == RecyclerView.NO_POSITION) {
            return
        }

        val firstView = layoutManager.findViewByPosition(firstVisiblePos)


        // Position of the left side of the first view
        val drawHighlightPosition = (-((firstView?.left ?: 0) + (firstVisiblePos / 2 * (-parent.width / 4)))).toFloat()/parent.width

        // drawHighlightPosition is a fractional page index; every two positions subtract a quarter
        // of parent.width. Example: position 0 with left at -540 in a 1080 px parent gives 0.5.
        drawHighlights(canvas, indicatorStartX, indicatorPosY,  drawHighlightPosition)
    }

    /**
     * Extends indicatorItemLength plus 3 dp beyond the row on every side, covering each circle's
     * radius and stroke.
     */
    private fun drawIndicatorBackground(indicatorStartX: Float, indicatorPosY: Float, indicatorTotalWidth: Float, canvas: Canvas) {
        // Starting background position is 3dp greater than start x of all indicators
        roundedRectangle.setBounds(
                indicatorStartX.toInt() - indicatorItemLength.toInt() - 3 * DP.toInt(),
                indicatorPosY.toInt() - indicatorItemLength.toInt() - 3 * DP.toInt(),
                indicatorStartX.toInt() + indicatorTotalWidth.toInt() + 3 * DP.toInt(),
                indicatorPosY.toInt() + indicatorItemLength.toInt() + 3 * DP.toInt())
        roundedRectangle.draw(canvas)
    }

    private fun drawInactiveIndicators(canvas: Canvas, indicatorStartX: Float, indicatorPosY: Float, itemCount: Int) {
        circlePaint.color = colorInactive

        // width of item indicator including padding
        val itemWidth = indicatorItemLength + indicatorItemPadding

        var start = indicatorStartX
        // Circle i is centred at indicatorStartX + i * itemWidth.
        for (i in 0 until itemCount) {
            // draw the circle for every item
            canvas.drawCircle(start, indicatorPosY, indicatorItemLength / 2f, circlePaint)
            start += itemWidth
        }
    }

    private fun drawHighlights(canvas: Canvas, indicatorStartX: Float, indicatorPosY: Float, drawHighlightPosition: Float) {
        circlePaint.color = colorActive

        // The highlight moves continuously: 1.5 places it midway between the second and third
        // circles.
        canvas.drawCircle(indicatorStartX + indicatorItemLength * drawHighlightPosition + indicatorItemPadding * drawHighlightPosition, indicatorPosY, indicatorItemLength / 2f, circlePaint)
    }
}
