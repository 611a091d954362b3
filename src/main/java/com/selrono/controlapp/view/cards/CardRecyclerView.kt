/*
 * A horizontal RecyclerView that shows one card at a time, centered by padding. The card size
 * comes from a width percentage and a height-over-width aspect ratio read from XML attributes.
 * onMeasure turns these into padding on every pass. An item decoration adds half the card spacing
 * on each side of every child. A pager-style snap helper limits each fling to one card away from
 * the position recorded when a drag starts, so the scroll listener must record that position
 * before the snap helper picks a target.
 */
package com.selrono.controlapp.view.cards

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.selrono.controlapp.R

import kotlin.ranges.coerceIn

class CardRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    //region Variables
    private var cardSpacing = context.resources.getDimension(R.dimen.default_card_spacing)
    private var cardMaxWidthPercent = context.resources.getInteger(R.integer.max_card_width_percentage)
    private var cardAspectRatio = DEFAULT_ASPECT_RATIO
    private val snapHelper = CardSnapHelper()
    //endregion

    //region Initialization
    init {
        context.theme.obtainStyledAttributes(attrs, R.styleable.CardRecyclerView, defStyle, 0).apply {
            try {
                cardSpacing = getDimension(R.styleable.CardRecyclerView_cardSpacing, cardSpacing)
                // The percentage is clamped to 0..100, so 150 becomes 100 and a negative value
                // becomes 0.
                cardMaxWidthPercent = getInteger(R.styleable.CardRecyclerView_cardMaxWidthPercent, cardMaxWidthPercent).coerceIn(0..100)
                cardAspectRatio = getFloat(R.styleable.CardRecyclerView_aspectRatio, DEFAULT_ASPECT_RATIO)
            } finally {
                recycle()
            }
        }

        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Since padding does not clip, neighbouring cards stay visible in the padding on either
        // side.
        clipToPadding = false
        overScrollMode = RecyclerView.OVER_SCROLL_NEVER

        addItemDecoration(CardSpacingItemDecoration())
        // Attaching the snap helper is deferred to a posted message that runs after construction
        // finishes.
        post { snapHelper.attachToRecyclerView(this@CardRecyclerView) }

        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == SCROLL_STATE_DRAGGING) {
                    snapHelper.updateStartPosition()
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
    }
    //endregion

    //region Measurement
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val desiredCardWidth = (MeasureSpec.getSize(widthSpec) - cardSpacing)
        val desiredCardHeight = MeasureSpec.getSize(heightSpec).toFloat()
        // Example: width 1040 with spacing 40 gives 1000; at 100% the card is 1000 by 1375; with
        // height 1100 it scales by 0.8 to 800 by 1100, so horizontal padding is 100 and vertical
        // padding is 0.
        var cardWidth = cardMaxWidthPercent * desiredCardWidth / 100f
        var cardHeight = cardAspectRatio * cardWidth

        if (cardHeight > desiredCardHeight) {
            val scale = desiredCardHeight / cardHeight
            cardWidth *= scale
            cardHeight *= scale
        }

        val horizontalPadding = ((desiredCardWidth - cardWidth) / 2f).toInt()
        val verticalPadding = ((desiredCardHeight - cardHeight) / 2f).toInt()
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)

        super.onMeasure(widthSpec, heightSpec)
    }
    //endregion

    private inner class CardSpacingItemDecoration : ItemDecoration() {
        override fun getItemOffsets(outRect: Rect,
                                    view: View,
                                    recyclerView: RecyclerView,
                                    state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, recyclerView, state)
            // Half the spacing goes on each side of each child, so two neighbours sit a full
            // cardSpacing apart; 40 gives 20 per side.
            outRect.left = (cardSpacing / 2f).toInt()
            outRect.right = (cardSpacing / 2f).toInt()
        }
    }

    private inner class CardSnapHelper : PagerSnapHelper() {
        /**
         * Adapter position of the card that was snapped when the last drag began, or -1 before any
         * drag.
         */
        private var startPosition = -1

        fun updateStartPosition() {
            // If no snapped view is found, the previous start position is kept.
            findSnapView(layoutManager)?.let {
                startPosition = layoutManager?.getPosition(it) ?: -1
            }
        }

        override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager,
                                            velocityX: Int,
                                            velocityY: Int): Int {
            // Returning -1 gives the fling no snap target.
            if (startPosition == -1 || layoutManager.itemCount == 0) {
                return -1
            }
            return when {
                // Negative velocity goes back one card, positive goes forward one, and zero stays
                // put; the result is clamped, so a forward fling from the last card stays on it.
                velocityX < 0 -> startPosition - 1
                velocityX > 0 -> startPosition + 1
                else -> startPosition
            }.coerceIn(0, layoutManager.itemCount - 1)
        }
    }

    companion object {
        private const val DEFAULT_ASPECT_RATIO = 1.375f
    }
}
