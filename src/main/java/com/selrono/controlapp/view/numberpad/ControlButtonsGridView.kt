/*
 * A GridView that lays out control buttons with equal horizontal and vertical gaps taken from the
 * av_margin dimension, and reports its measured height, that gap and a row limit through the
 * ControlButtonsGrid interface that ControlButtonsGridAdapter uses.
 */
package com.selrono.controlapp.view.numberpad

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

import androidx.core.content.ContextCompat

import com.selrono.controlapp.R
import com.selrono.controlapp.services.av.ControlButtonsGridAdapter

class ControlButtonsGridView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : GridView(context, attrs, defStyleAttr), ControlButtonsGridAdapter.ControlButtonsGrid {

    override var maxRowInView: Int = 0
    /**
     * Reads 0 until the first measure pass has run.
     */
    override val frameHeight: Int
        get() = measuredHeight
    override val padding: Int
        get() = verticalSpacing

    init {
        horizontalSpacing = resources.getDimensionPixelOffset(R.dimen.av_margin)
        verticalSpacing = resources.getDimensionPixelOffset(R.dimen.av_margin)
        selector = ContextCompat.getDrawable(context, android.R.color.transparent)
    }
}
