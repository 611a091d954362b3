/*
 * Draws a 300-degree ring gauge split into coloured segments sized by per-circuit levels, with a
 * soft radial glow inside the ring and a centred column of circuit names and formatted values.
 * Callers supply names, colours and muted colours through setters that only store and invalidate,
 * and push levels through setCircuitLevels, which either writes them at once or lets
 * circuitLevelAnimator interpolate circuitLevels frame by frame. onMeasure derives
 * outsideLabelRadius from the width, and onSizeChanged turns that radius into the arc, highlight
 * and glow bounds and the shader, so it relies on measuring having run first. onDraw paints the
 * glow, then the arcs, then the text; when all levels sum to zero, one full muted arc and
 * emptyLabel are shown instead.
 */
package com.selrono.controlapp.dev.energy.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.Shader
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View

import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.utils.EnergyNumberUtils
import com.selrono.style.text.SavantFont

import java.util.Locale

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class EnergyPowerMixView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Half the measured width minus the widest outside label, so it is 0 until the first
     * onMeasure; onSizeChanged places every ring bound inside a circle of this radius.
     */
    private var outsideLabelRadius = 0f

    private val debugLinePaint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = Color.MAGENTA
            strokeWidth = 1.toDp()
        }
    }

    /**
     * Thick muted band of each segment; half its stroke width is subtracted in onSizeChanged so
     * the whole band stays inside the outside-label circle.
     */
    private val archPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 32.toDp()
    }

    /**
     * Drawn on highlightArchBounds, which lies half a band width outside archBounds, so this thin
     * coloured line runs along the band's outer edge.
     */
    private val highlightArchPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4.toDp()
    }

    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { typeface = SavantFont.regular }
    private val outsideLabelPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 14.toDp()
        typeface = SavantFont.medium
    }

    /**
     * Canvas angles run clockwise from the positive x axis, so starting at 120 and sweeping 300
     * ends at 420, that is 60; the 60-degree gap is centred at 90, the bottom of the ring.
     */
    private val archStartAngle = 120f

    private val archBounds = RectF()
    private val highlightArchBounds = RectF()

    private val gradientBounds = RectF()
    private val gradientSeparator = RectF()
    private val gradientColors: IntArray = intArrayOf(Color.TRANSPARENT, 0x02D9D9D9, 0x26EEEEEE)
    /**
     * Each stop pairs with the colour at the same index: fully transparent out to 10% of the
     * gradient radius, then fading to the last colour at the radius itself.
     */
    private val gradientStops: FloatArray = floatArrayOf(0.1f, 0.66f, 1f)
    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    /**
     * Caps the measured width from android:maxWidth; the default of Int.MAX_VALUE leaves the width
     * to the measure spec alone.
     */
    private var maxWidth: Int = Int.MAX_VALUE

    private var labelTextSize = 16.toDp()
    private var valueTextSize = 13.toDp()

    private val labelSpacing = 16.toDp()
    private val valueSpacing = 6.toDp()

    private val labelBounds = Rect()

    @ColorInt
    private var emptyColor: Int = ContextCompat.getColor(context, R.color.energy_powermix_empty)
    @ColorInt
    private var emptyMutedColor: Int = ContextCompat.getColor(context, R.color.energy_powermix_empty_muted)
    private var emptyLabel: String = ""

    private val outsideLabelSpacing = 12.toDp()

    private var outsideLabels: List<String> = emptyList()

    /**
     * Stored upper-cased in the default locale; index i labels circuitLevels[i], and a missing
     * entry hides that circuit's text but not its arc.
     */
    var circuitLabels: List<String> = emptyList()
        set(value) {
            field = value.map { it.toUpperCase(Locale.getDefault()) }
            invalidate()
        }

    /**
     * Indexed like circuitLevels; any index beyond this list falls back to emptyColor for the
     * highlight arc and the text.
     */
    var colors: List<Int> = emptyList()
        set(value) {
            field = value
            invalidate()
        }

    var mutedColors: List<Int> = emptyList()
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Runs a fraction from 0 to 1 and sets each level to initial + (target - initial) * fraction,
     * truncated; for example initial 100, target 300 at 0.25 gives 150.
     */
    private val circuitLevelAnimator = ValueAnimator().apply {
        addUpdateListener {
            (it.animatedValue as Float).let { percent ->
                targetCircuitLevels.forEachIndexed { index, level ->
                    val initialLevel = initialCircuitLevels[index]
                    circuitLevels[index] = (initialLevel + (level - initialLevel) * percent).toInt()
                }
            }
            invalidate()
        }
        setFloatValues(0f, 1f)
        duration = CIRCUIT_PIE_ANIMATION_DURATION
    }

    /**
     * The level currently drawn; the animator rewrites it every frame, and both drawing passes
     * divide by its sum.
     */
    private var circuitLevels: IntArray = intArrayOf()
    private var initialCircuitLevels: IntArray = intArrayOf()
    private var targetCircuitLevels: IntArray = intArrayOf()

    init {
        // Each attribute falls back to the value already held in its field, and the typed array is
        // recycled even if a read throws.
        context.theme.obtainStyledAttributes(attrs, R.styleable.EnergyPowerMixView, defStyleAttr, 0).apply {
            try {
                labelTextSize = getDimension(R.styleable.EnergyPowerMixView_labelSize, labelTextSize)
                valueTextSize = getDimension(R.styleable.EnergyPowerMixView_valueSize, valueTextSize)
                emptyLabel = getString(R.styleable.EnergyPowerMixView_emptyLabel) ?: emptyLabel
                maxWidth = getDimensionPixelSize(R.styleable.EnergyPowerMixView_android_maxWidth, maxWidth)
                emptyColor = getColor(R.styleable.EnergyPowerMixView_emptyColor, emptyColor)
                emptyMutedColor = getColor(R.styleable.EnergyPowerMixView_emptyMutedColor, emptyMutedColor)
            } finally {
                recycle()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width spec's mode is ignored; its size is simply capped by maxWidth.
        val desiredWidth = min(maxWidth, MeasureSpec.getSize(widthMeasureSpec))
        // For example, 400 px wide with outside labels at most 60 px wide gives a radius of 140
        // px.
        outsideLabelRadius = (desiredWidth / 2f) - getMaxOutsideLabelWidth()

        // Height is the circle's diameter plus one text line, the row left above the circle.
        val desiredHeight = (2 * outsideLabelRadius) + (outsideLabelPaint.fontMetrics.run {
            descent - ascent
        })
        setMeasuredDimension(desiredWidth, desiredHeight.toInt())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

        val labelHeight = (outsideLabelPaint.fontMetrics.run {
            descent - ascent
        })
        val centerX = width / 2f
        // The centre sits one text line below the top, so the circle fits below that row.
        val centerY = labelHeight + outsideLabelRadius

        // Insetting by the label spacing plus half the stroke keeps the thick stroke entirely
        // within outsideLabelRadius; the equal insets on all sides keep the bounds square.
        val left = centerX - outsideLabelRadius + outsideLabelSpacing + (archPaint.strokeWidth / 2)
        val top = centerY - outsideLabelRadius + outsideLabelSpacing + (archPaint.strokeWidth / 2)
        val right = (centerX + outsideLabelRadius) - outsideLabelSpacing - (archPaint.strokeWidth / 2)
        val bottom = (centerY + outsideLabelRadius) - outsideLabelSpacing - (archPaint.strokeWidth / 2)
        archBounds.set(left, top, right, bottom)

        highlightArchBounds.left = archBounds.left - (archPaint.strokeWidth / 2)
        highlightArchBounds.right = archBounds.right + (archPaint.strokeWidth / 2)
        highlightArchBounds.top = archBounds.top - (archPaint.strokeWidth / 2)
        highlightArchBounds.bottom = archBounds.bottom + (archPaint.strokeWidth / 2)

        gradientBounds.set(archBounds)
        // First strip off the band so the bounds meet its inner edge, then shrink by a quarter of
        // that width per side; with an inner diameter of 200, this leaves 100 wide with a radius
        // of 50.
        gradientBounds.inset(archPaint.strokeWidth / 2, archPaint.strokeWidth / 2)
        gradientBounds.inset(gradientBounds.width() / 4, gradientBounds.width() / 4)

        // A stroke as wide as the bounds, centred on a radius of 50 in that example, spans radius
        // 0 to 100, so the arc fills the whole disc inside the band.
        gradientPaint.strokeWidth = gradientBounds.width()

        // The gradient radius equals that stroke width, the band's inner edge, so the last colour
        // lands where the band begins; CLAMP holds it past that point.
        gradientPaint.shader = RadialGradient(
                centerX,
                centerY,
                gradientBounds.width(),
                gradientColors,
                gradientStops,
                Shader.TileMode.CLAMP
        )
    }

    fun setCircuitLevels(levels: List<Int>, animated: Boolean = true) {
        // Cancelling first stops a running animation from overwriting the values set below.
        circuitLevelAnimator.cancel()
        if (circuitLevels.size != levels.size) {
            // A new size starts from zeros, so the sum check below then applies the levels without
            // animating.
            circuitLevels = IntArray(levels.size)
            targetCircuitLevels = IntArray(levels.size)
        }

        // Negative levels count as 0, so they take no arc and no label row.
        val cleanLevels = levels.map { if (it < 0) 0 else it }
        val overallLevel = circuitLevels.sum()
        // Animating from or to a zero total would shift between the single empty arc and segments,
        // so these cases, and animated = false, just write the levels.
        if (!animated || cleanLevels.sum() == 0 || overallLevel == 0) {
            cleanLevels.forEachIndexed { index, level ->
                circuitLevels[index] = level
            }
            invalidate()
            return
        }

        // Snapshot taken after cancel(), so a new animation continues from whatever value was
        // mid-flight.
        initialCircuitLevels = circuitLevels.copyOf()
        cleanLevels.forEachIndexed { index, level ->
            targetCircuitLevels[index] = level
        }

        circuitLevelAnimator.start()
    }

    override fun onDraw(canvas: Canvas) {
        // Order sets stacking: glow first, then arcs over it, then text on top.
        drawGradient(canvas)
        drawLevels(canvas)
        drawLabels(canvas)
    }

    private fun drawLevels(canvas: Canvas) {
        val centerX = archBounds.centerX()
        val centerY = archBounds.centerY()

        var startAngle = 0f

        canvas.save()
        canvas.rotate(archStartAngle, centerX, centerY)

        if (circuitLevels.sum() == 0) {
            archPaint.color = emptyMutedColor
            highlightArchPaint.color = emptyColor
            drawArch(canvas, startAngle, ARCH_SWEEP_ANGLE.toFloat())
        } else {
            circuitLevels.forEachIndexed { index, level ->
                if (level > 0) {
                    archPaint.color = mutedColors.getOrNull(index) ?: emptyMutedColor
                    highlightArchPaint.color = colors.getOrNull(index) ?: emptyColor

                    // Each sweep is the level's share of 300 degrees; levels [1, 3] give 75 and
                    // 225, and zero levels are skipped so they use no angle.
                    val arcLength = level * ARCH_SWEEP_ANGLE / circuitLevels.sum().toFloat()
                    drawArch(canvas, startAngle, arcLength)
                    startAngle += arcLength
                }
            }
        }
        canvas.restore()
    }

    private fun drawLabels(canvas: Canvas) {
        val labelHeight = measureLabelHeight()

        canvas.save()
        // Shifting up by half of measureLabelHeight centres the text block vertically on the
        // ring's centre.
        canvas.translate(
                archBounds.centerX(),
                archBounds.centerY() - (labelHeight / 2)
        )

        if (circuitLevels.sum() == 0) {
            textPaint.color = emptyColor
            textPaint.textSize = labelTextSize
            textPaint.getTextBounds(emptyLabel, 0, emptyLabel.length, labelBounds)

            val x = -(labelBounds.width() / 2f)

            // Baseline at the text's bound height puts the top of the glyphs near the translated
            // origin.
            val y = labelBounds.height().toFloat()

            canvas.drawText(emptyLabel, x, y, textPaint)
        } else {
            var currentY = 0f
            circuitLevels.forEachIndexed { index, level ->
                if (level > 0) {
                    circuitLabels.getOrNull(index)?.let { label ->
                        currentY += labelSpacing / 2

                        val formattedEnergy = EnergyNumberUtils.getFormattedEnergy(level)

                        textPaint.color = colors.getOrNull(index) ?: emptyColor
                        textPaint.textSize = labelTextSize
                        textPaint.getTextBounds(label, 0, label.length, labelBounds)
                        currentY += labelBounds.height()

                        canvas.drawText(
                                label,
                                -(labelBounds.width() / 2f), currentY,
                                textPaint
                        )

                        textPaint.textSize = valueTextSize
                        currentY += valueSpacing

                        textPaint.getTextBounds(
                                formattedEnergy,
                                0,
                                formattedEnergy.length,
                                labelBounds
                        )
                        currentY += labelBounds.height()

                        canvas.drawText(
                                formattedEnergy,
                                -(labelBounds.width() / 2f), currentY,
                                textPaint
                        )

                        currentY += labelSpacing / 2
                    }
                }
            }
        }
        canvas.restore()
    }

    private fun drawGradient(canvas: Canvas) {
        val centerX = gradientBounds.centerX()
        val centerY = gradientBounds.centerY()

        // A strip 4 dp tall running from the centre to the outer edge of the glow stroke along the
        // positive x axis; rotated, it becomes one radial cut.
        gradientSeparator.set(
                gradientBounds.centerX(),
                centerY - 2.toDp(),
                gradientBounds.right + (gradientPaint.strokeWidth / 2),
                centerY + 2.toDp()
        )

        var startAngle = 0f

        canvas.save()
        canvas.rotate(archStartAngle, centerX, centerY)

        // Clip a thin separator out of the gradient at each boundary between circuit segments
        if (circuitLevels.sum() > 0) {
            circuitLevels.forEach { level ->
                val arcLength = (ARCH_SWEEP_ANGLE * level).toFloat() / circuitLevels.sum()
                // Rotating by the running total brings the strip to the end of this segment before
                // it is clipped out.
                canvas.rotate(arcLength, centerX, centerY)
                startAngle += arcLength

                // Rounding and excluding 0 and 300 skip cuts at the two ends of the sweep, so only
                // boundaries between segments get a gap.
                if (startAngle.roundToInt() in 1 until ARCH_SWEEP_ANGLE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        canvas.clipOutRect(gradientSeparator)
                    } else {
                        canvas.clipRect(gradientSeparator, Region.Op.DIFFERENCE)
                    }
                }
            }
        }

        // Clips stay fixed in device space, so undoing the rotations draws the arc from
        // archStartAngle while keeping every cut.
        canvas.rotate(-startAngle, centerX, centerY)
        canvas.drawArc(gradientBounds, 0f, ARCH_SWEEP_ANGLE.toFloat(), false, gradientPaint)

        canvas.restore()
    }

    private fun drawArch(
            canvas: Canvas,
            startAngle: Float,
            sweepAngle: Float
    ) {
        // The muted band goes down first, then the thin highlight along its outer edge.
        canvas.drawArc(archBounds, startAngle, sweepAngle, false, archPaint)
        canvas.drawArc(highlightArchBounds, startAngle, sweepAngle, false, highlightArchPaint)
    }

    private fun measureLabelHeight(): Float {
        // Must follow the same cases as drawLabels, or the block's centring is thrown off.
        if (circuitLevels.sum() == 0) {
            textPaint.textSize = labelTextSize
            textPaint.getTextBounds(emptyLabel, 0, emptyLabel.length, labelBounds)

            return labelBounds.height().toFloat()
        }

        var labelHeight = 0f

        circuitLevels.forEachIndexed { index, level ->
            if (level > 0) {
                circuitLabels.getOrNull(index)?.let { label ->
                    labelHeight += labelSpacing + valueSpacing

                    val formattedEnergy = EnergyNumberUtils.getFormattedEnergy(level)

                    textPaint.textSize = labelTextSize
                    textPaint.getTextBounds(label, 0, label.length, labelBounds)
                    labelHeight += labelBounds.height()

                    textPaint.textSize = valueTextSize
                    textPaint.getTextBounds(
                            formattedEnergy,
                            0,
                            formattedEnergy.length,
                            labelBounds
                    )
                    labelHeight += labelBounds.height()
                }
            }
        }

        return labelHeight
    }

    private fun getMaxOutsideLabelWidth(): Float {
        // Reserves at least the width of six zeros in the outside-label font, even when
        // outsideLabels is empty.
        val greatestLabel = "0".repeat(SMALLEST_LABEL_CHARS)
        // Chooses by character count, not by measured pixel width.
        val widestLabel = outsideLabels.maxByOrNull { it.length } ?: ""

        return max(
                outsideLabelPaint.measureText(greatestLabel),
                outsideLabelPaint.measureText(widestLabel)
        )
    }

    private fun Int.toDp(): Float {
        // Multiplies by display density; 32 at density 2 gives 64 px.
        return this * context.resources.displayMetrics.density
    }

    companion object {
        /**
         * Total degrees of the ring, shared by arcs, glow and separators; the remaining 60 degrees
         * form the bottom gap.
         */
        private const val ARCH_SWEEP_ANGLE = 300

        private const val DRAW_DEBUG_LINES = false

        /**
         * Length of the level animation in milliseconds.
         */
        private const val CIRCUIT_PIE_ANIMATION_DURATION = 2000L

        private const val SMALLEST_LABEL_CHARS = 6
    }
}
