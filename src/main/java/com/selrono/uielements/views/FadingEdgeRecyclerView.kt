/*
 * Extends RecyclerView so its fading edges are drawn at the outer bounds instead of inside the
 * padding. An optional strengthProvider can override each edge's fade strength, and a null value
 * from it falls back to RecyclerView's own strength.
 */
package com.selrono.uielements.views

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

class FadingEdgeRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    var strengthProvider: FadingEdgeStrengthProvider? = null

    init {
        // Fading edges are painted in the view's own draw pass, so that pass must not be skipped.
        @Suppress("LeakingThis")
        setWillNotDraw(false)
    }

    /**
     * Because isPaddingOffsetRequired returns true, View adds these offsets to the fade area. For
     * example, paddingTop 16 moves the top fade from 16 to the view's top edge.
     */
    override fun getTopPaddingOffset(): Int {
        return -paddingTop
    }

    override fun getBottomPaddingOffset(): Int {
        return paddingBottom
    }

    override fun getLeftPaddingOffset(): Int {
        return -paddingLeft
    }

    override fun getRightPaddingOffset(): Int {
        return paddingRight
    }

    override fun getTopFadingEdgeStrength() = strengthProvider?.getTopFadingEdgeStrength() ?: super.getTopFadingEdgeStrength()
    override fun getBottomFadingEdgeStrength() = strengthProvider?.getBottomFadingEdgeStrength() ?: super.getBottomFadingEdgeStrength()
    override fun getLeftFadingEdgeStrength() = strengthProvider?.getLeftFadingEdgeStrength() ?: super.getLeftFadingEdgeStrength()
    override fun getRightFadingEdgeStrength() = strengthProvider?.getRightFadingEdgeStrength() ?: super.getRightFadingEdgeStrength()

    override fun isPaddingOffsetRequired(): Boolean {
        return true
    }

    interface FadingEdgeStrengthProvider {
        fun getTopFadingEdgeStrength(): Float?
        fun getBottomFadingEdgeStrength(): Float?
        fun getLeftFadingEdgeStrength(): Float? = null
        fun getRightFadingEdgeStrength(): Float? = null
    }
}
