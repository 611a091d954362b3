package com.selrono.uielements.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.selrono.savantelements.R

/**
 * A LinearLayout that takes given dimensions from a single designated pll_targetViewId.
 * Adjusts the dimensions of the targetView to adjust for bounds of LinearLayout.
 * Any children views are then added to this LinearLayout based on the targetView's adjusted
 * dimensions.
 */
class PlaybackLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    /**
     * targetSizeCaptured marks whether the target's size has been captured.
     */
    private var targetSizeCaptured = false
    private var targetWidth = -1
    private var targetHeight = -1

    var targetViewId: Int = -1
        set (value) {
            field = value
            requestLayout()
        }

    init {
        orientation = VERTICAL

        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.PlaybackLinearLayout,
            0, 0
        ).apply {
            try {
                targetViewId = getResourceId(R.styleable.PlaybackLinearLayout_pll_targetViewId, -1)
            } finally {
                recycle()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        //ignore empty case
        if (childCount == 0) {
            return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

        // Get the target view, falling back to the first child
        val target = findViewById<View>(targetViewId) ?: getChildAt(0)


        // The target's declared size is captured once, so shrinking never starts from an already
        // shrunk value.
        if (!targetSizeCaptured) {
            targetSizeCaptured = true
            targetWidth = target.layoutParams.width
            targetHeight = target.layoutParams.height
        }

        // Restores the declared size every pass, so repeated measures do not shrink the target
        // further.
        target.layoutParams.width = targetWidth
        target.layoutParams.height = targetHeight

        // Do a dry pass of the layout children and capture the sizes of each.
        var cumulativeChildHeight = 0
        for (i in 0 until childCount) {
            val childView = getChildAt(i)

            if (childView.visibility == View.GONE) {
                continue
            }

            // Margins count too, since they take space in the column.
            measureChild(childView, widthMeasureSpec, heightMeasureSpec)
            (childView.layoutParams as? MarginLayoutParams)?.apply {
                cumulativeChildHeight += topMargin + bottomMargin
            }
            cumulativeChildHeight += getChildAt(i).measuredHeight
        }

        // layout will exceed parent
        val maxHeight = MeasureSpec.getSize(heightMeasureSpec)
        // Only the target absorbs the overflow, keeping its aspect ratio. With children totalling
        // 1200 in a 1000 limit and a target measured at 900x600, the target becomes 600x400.
        if (cumulativeChildHeight > maxHeight) {
            val totalChildHeightOverhead = cumulativeChildHeight - maxHeight

            val desiredHeight = target.measuredHeight - totalChildHeightOverhead

            val ratio = desiredHeight.toFloat() / target.measuredHeight

            target.layoutParams.height = desiredHeight
            target.layoutParams.width = (target.measuredWidth * ratio).toInt()
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
