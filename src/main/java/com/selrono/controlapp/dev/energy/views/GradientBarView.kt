/*
 * Draws a horizontal pill-shaped bar filled with a two-colour linear gradient, whose width follows
 * a progress value from 0 to 1. At 0 the bar is a circle as wide as the view is tall, and at 1 it
 * fills the whole width. The colours and the starting progress come from XML attributes, with
 * colour resources as defaults. setColors and setProgress update the shared state and redraw, and
 * setProgress can animate through one reused ValueAnimator that writes progress on every frame.
 */
package com.selrono.controlapp.dev.energy.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.selrono.controlapp.R

class GradientBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    private val bounds = RectF()

    /**
     * One animator is reused for every call, so each new animation cancels the previous one
     * instead of several running at once.
     */
    private val progressAnimator = ValueAnimator().apply {
        addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }

        interpolator = FastOutSlowInInterpolator()
    }

    /**
     * Fraction of the extra length beyond the circle. 1 means the full width, and this is the
     * default when no attribute is given.
     */
    private var progress = 1f
    private var colors = IntArray(2)
    private val defaultStartColor = ContextCompat.getColor(context, R.color.energy_production_gradient_start)
    private val defaultEndColor = ContextCompat.getColor(context, R.color.energy_production_gradient_end)

    init {
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.GradientBarView, 0, 0)

        try {
            colors[0] = typedArray.getColor(R.styleable.GradientBarView_gradientBarStartColor, defaultStartColor)
            colors[1] = typedArray.getColor(R.styleable.GradientBarView_gradientBarEndColor, defaultEndColor)
            // Clamped so an out-of-range XML value cannot draw the bar wider than the view or
            // narrower than the circle.
            progress = typedArray.getFloat(R.styleable.GradientBarView_progress, progress).coerceIn(0f, 1f)
        } finally {
            typedArray.recycle()
        }
    }

    fun setColors(@ColorInt startColor: Int, @ColorInt endColor: Int) {
        colors[0] = startColor
        colors[1] = endColor
        invalidate()
    }

    fun setProgress(progress: Float, animate: Boolean = true) {
        val targetProgress = progress.coerceIn(0.0f, 1.0f)

        if (animate) {
            with (progressAnimator) {
                cancel()
                // Animates from the current, possibly mid-animation, value so an interrupted
                // change carries on without a jump.
                setFloatValues(this@GradientBarView.progress, targetProgress)
                // The duration is the same however far the bar moves.
                duration = MAX_ANIMATION_DURATION
                start()
            }
        } else {
            progressAnimator.cancel()
            this@GradientBarView.progress = targetProgress
            invalidate()
        }
    }

    /**
     * The bar's width is height + progress × (width − height). For example, with width 300, height
     * 40 and progress 0.5, the right edge is 0.5 × 260 + 40 = 170.
     */
    override fun onDraw(canvas: Canvas) {
        // Default to a circle but stretch to final size
        bounds.set(0f, 0f, progress * (width - height) + height, height.toFloat())

        // The shader is rebuilt on each draw because it spans the current bounds diagonally, so
        // the gradient stretches with the bar.
        gradientPaint.shader = LinearGradient (
                0f, 0f, bounds.right, bounds.bottom, colors, null, Shader.TileMode.MIRROR
        )

        // Default to a circle but stretch otherwise
        canvas.drawRoundRect(bounds, bounds.height() / 2f, bounds.height() / 2f, gradientPaint)
    }

    companion object {
        private const val MAX_ANIMATION_DURATION: Long = 600
    }
}
