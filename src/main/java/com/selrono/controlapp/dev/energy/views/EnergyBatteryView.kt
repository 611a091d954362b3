/*
 * Draws a horizontal battery icon whose fill width tracks a 0–100 level and switches between low
 * and high color pairs at a threshold. Styled attributes seed the level, colors, threshold and
 * width cap. setLevel then changes the level either directly or through a ValueAnimator whose
 * updates redraw the view. onMeasure derives height from width, and onSizeChanged caches the
 * rectangles that onDraw reuses on every frame.
 */
package com.selrono.controlapp.dev.energy.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.selrono.controlapp.R

class EnergyBatteryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    companion object {
        private const val BATTERY_ASPECT_RATIO = 2.25f
        private const val MAX_ANIMATION_DURATION: Long = 600
    }

    private var level: Int = 0

    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 2.toDp()
    }
    /**
     * Both come from the stroke width, so outlinePaint must stay declared above them because
     * initializers run in order.
     */
    private val cornerRadius = outlinePaint.strokeWidth
    private val tipWidth = outlinePaint.strokeWidth

    /**
     * Values are set with setIntValues, so animatedValue is an Int; each update stores it and
     * redraws.
     */
    private val levelAnimator: ValueAnimator = ValueAnimator().apply {
        addUpdateListener {
            level = it.animatedValue as Int
            invalidate()
        }
        duration = MAX_ANIMATION_DURATION
        interpolator = FastOutSlowInInterpolator()
    }

    private var threshold: Int = 20
    private var lowColor: Int = Color.RED
    private var lowOutlineColor: Int = Color.RED
    private var highColor: Int = Color.GREEN
    private var highOutlineColor: Int = Color.GREEN
    private var outlineColor: Int = Color.GRAY

    private var maxWidth: Int = Int.MAX_VALUE

    private val outlineRect = RectF()
    private val tipRect = RectF()
    private val levelClipRect = RectF()

    /**
     * Attributes missing from the layout keep the defaults above, and the finally block recycles
     * the TypedArray even if a read throws.
     */
    init {
        val attributes = context.theme.obtainStyledAttributes(
                attrs, R.styleable.EnergyBatteryView, 0, 0)
        // Indices into R.styleable.EnergyBatteryView
        try {
            level = attributes.getInt(3, level)
            threshold = attributes.getInt(7, threshold)
            lowColor = attributes.getColor(4, lowColor)
            lowOutlineColor = attributes.getColor(5, lowOutlineColor)
            highColor = attributes.getColor(1, highColor)
            highOutlineColor = attributes.getColor(2, highOutlineColor)
            outlineColor = attributes.getColor(6, outlineColor)
            maxWidth = attributes.getDimensionPixelSize(0, maxWidth)
        } finally {
            attributes.recycle()
        }
    }

    fun setLevel(level: Int, animate: Boolean = true) {
        // Out-of-range input is clamped, e.g. 130 becomes 100 and -5 becomes 0.
        val finalLevel = level.coerceIn(0, 100)

        if (animate) {
            // Starting from this.level means an interrupted animation resumes from the level
            // currently shown instead of jumping.
            levelAnimator.cancel()
            levelAnimator.setIntValues(this.level, finalLevel)
            levelAnimator.start()
        } else {
            this.level = finalLevel
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var width = MeasureSpec.getSize(widthMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)

        // For example, width 450 gives hDim 200: AT_MOST 150 yields 150, UNSPECIFIED yields 200,
        // and EXACTLY keeps the parent's height, so the ratio holds only when the height is free.
        width = maxWidth.coerceAtMost(width)
        val hDim = (width / BATTERY_ASPECT_RATIO).toInt()
        when (heightMode) {
            MeasureSpec.EXACTLY -> {}
            MeasureSpec.AT_MOST -> height = Math.min(hDim, height)
            else -> height = hDim
        }

        setMeasuredDimension(width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The inset keeps the stroke inside the view, and the right edge also leaves room for the
        // tip.
        outlineRect.set(
                outlinePaint.strokeWidth,
                outlinePaint.strokeWidth,
                width - tipWidth - outlinePaint.strokeWidth,
                height - outlinePaint.strokeWidth)
        // The tip spans the middle third of the height, e.g. 66.7 to 133.3 for a 200 px view.
        tipRect.set(
                outlineRect.right + (outlinePaint.strokeWidth / 2f),
                height / 3f,
                width.toFloat(),
                height - height / 3f)
    }

    override fun onDraw(canvas: Canvas) {
        // The gray outline and tip are drawn unclipped first, so the unfilled part still shows the
        // battery shape.
        outlinePaint.color = outlineColor
        outlinePaint.style = Paint.Style.STROKE
        canvas.drawRoundRect(outlineRect, cornerRadius, cornerRadius, outlinePaint)

        outlinePaint.style = Paint.Style.FILL
        canvas.drawRect(tipRect, outlinePaint)

        // The clip spans the whole view width including the tip, e.g. level 50 on a 450 px view
        // clips at 225 px, so the tip colors only near full level.
        levelClipRect.set(0F, 0F, level * width / 100f, height.toFloat())
        canvas.save()
        canvas.clipRect(levelClipRect)

        // The comparison is strict, so a level equal to the threshold, such as 20 with the default
        // of 20, still uses the low colors.
        outlinePaint.color = if (level > threshold) highColor else lowColor
        outlinePaint.style = Paint.Style.FILL
        canvas.drawRoundRect(outlineRect, cornerRadius, cornerRadius, outlinePaint)

        outlinePaint.color = if (level > threshold) highOutlineColor else lowOutlineColor
        outlinePaint.style = Paint.Style.STROKE
        canvas.drawRoundRect(outlineRect, cornerRadius, cornerRadius, outlinePaint)

        outlinePaint.style = Paint.Style.FILL
        canvas.drawRect(tipRect, outlinePaint)

        canvas.restore()
    }

    private fun Int.toDp(): Float = this * context.resources.displayMetrics.density
}
