/*
 * Draws a power dial: a 300-degree arc with a gap at the bottom, log-scaled unit labels around it,
 * a translucent wedge that fills to the current level, and a needle pointing at that level.
 * onMeasure sets labelRadius. onSizeChanged derives every bounds rectangle, shader and the needle
 * path from it. onDraw then paints the wedge, a lazily cached bitmap of arcs and labels, and the
 * rotated needle, in that order. Level changes animate levelPercent and invalidate. Range or label
 * changes drop the cached bitmap and request a new layout. A second animator tweens per-circuit
 * levels held in three parallel arrays.
 */
package com.selrono.controlapp.dev.energy.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.selrono.controlapp.R
import com.selrono.style.text.SavantFont
import java.lang.reflect.Constructor
import kotlin.LazyThreadSafetyMode
import kotlin.math.cos
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

class EnergyDialView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    companion object {
        /**
         * The label margin is at least the width of this many '0' characters, so short label sets
         * still reserve room.
         */
        private const val SMALLEST_LABEL_CHARS = 6
        private const val ARCH_SWEEP_ANGLE = 300
        private const val CIRCUIT_PIE_ANIMATION_DURATION = 3000L
        private const val DIAL_ANIMATION_DURATION = 600L
        private const val DRAW_DEBUG_LINES = false
        /**
         * Each label sits at the angle of its level. With the default range 100 to 100 000, 100 W,
         * 1 kW, 10 kW and 100 kW fall at percents 0, 1/3, 2/3 and 1, and createBackground skips 1
         * MW and 10 MW.
         */
        private val DEFAULT_LABELS = listOf(
            EnergyDialLabel("100 W", 100),
            EnergyDialLabel("1 kW", 1e3.toInt()),
            EnergyDialLabel("10 kW", 10e3.toInt()),
            EnergyDialLabel("100 kW", 100e3.toInt()),
            EnergyDialLabel("1 MW", 1e6.toInt()),
            EnergyDialLabel("10 MW", 10e6.toInt())
        )
    }

    /**
     * Its stroke width also sets how far the arc is inset from the label circle, how far the
     * highlight is offset, and where the needle tip sits.
     */
    private val archPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = toDp(32)
    }
    /**
     * Thin arc drawn along the outer edge of the thick one.
     */
    private val highlightArchPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = toDp(4)
    }
    /**
     * Stroke width and radial shader are set in onSizeChanged, once the usage bounds are known.
     */
    private val usageBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }
    private val needlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }
    private val unitPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0x86FFFFFF.toInt()
        typeface = SavantFont.medium
    }
    private val pieLabelPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0x7FFFFFFF
        typeface = SavantFont.light
    }
    private val debugLinePaint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.MAGENTA
            strokeWidth = toDp(1)
        }
    }

    /**
     * Null means createBackground runs on the next onDraw; it is cleared on size change and by
     * redrawBackground.
     */
    private var backgroundCache: Bitmap? = null

    /**
     * Android measures angles clockwise from 3 o'clock, so 90 + (360 - 300) / 2 = 120 degrees. The
     * 300-degree sweep ends at 420, that is 60 degrees, leaving a 60-degree gap centred straight
     * down.
     */
    private val archStartAngle = (90 + (360 - ARCH_SWEEP_ANGLE) / 2).toFloat()
    private val archBounds = RectF()
    private val highlightArchBounds = RectF()
    private val usageArchBounds = RectF()
    private val pieSeparator = RectF()
    /**
     * Gap between the label circle and the outer edge of the thick arc.
     */
    private val labelSpacing = toDp(12)
    private val labelBounds = Rect()
    private val needlePath = Path()
    private val needleCenterRadius = toDp(7)
    private val needlePointRadius = toDp(3)

    /**
     * Set in onMeasure and read by onSizeChanged and createBackground, so a layout pass must
     * precede either.
     */
    private var labelRadius = 0f

    private val mutedGradientColors = intArrayOf(0x5A02F437, 0x5AEB9A0D, 0x5AF60909)
    private val fullGradientColors = intArrayOf(0xFF02F437.toInt(), 0xFFEB9A0D.toInt(), 0xFFF60909.toInt())
    /**
     * These are fractions of a full turn measured from the arc start, because the canvas is
     * rotated by archStartAngle before the arcs are drawn. 0.8333 of 360 is 300 degrees, the end
     * of the sweep.
     */
    private val gradientPositions = floatArrayOf(0.0f, 0.66666666f, 0.83333333f)
    /**
     * Radial stops for the usage wedge, as fractions of the shader radius set in onSizeChanged.
     */
    private val usageGradientColors = intArrayOf(0x00000000, 0x02D9D9D9, 0x26EEEEEE)
    private val usageGradientStops =
        floatArrayOf(0.10f, 0.66f, 1f)
    /**
     * Tweens levelPercent. setDialLevelPercent supplies float start and end values, so the Float
     * cast in the listener holds.
     */
    private val dialLevelAnimator = ValueAnimator().apply {
        addUpdateListener {
            levelPercent = it.animatedValue as Float
            invalidate()
        }
        duration = DIAL_ANIMATION_DURATION
        interpolator = FastOutSlowInInterpolator()
    }
    /**
     * Runs from 0 to 1 over three seconds. Each frame interpolates every index from
     * initialCircuitLevels (0 where it is shorter) to targetCircuitLevels, truncating with toInt.
     * Example: from 200 to 500 at 0.5 gives 200 + 300 * 0.5 = 350.
     */
    private val circuitLevelAnimator = ValueAnimator().apply {
        addUpdateListener {
            targetCircuitLevels.forEachIndexed { index, pieLevel ->
                val fromLevel = if (index < initialCircuitLevels.size) initialCircuitLevels[index] else 0
                val additionalLevel = pieLevel - fromLevel
                circuitLevels[index] = (fromLevel + (additionalLevel * (it.animatedValue as Float))).toInt()
            }
            invalidate()
        }
        setFloatValues(0.0f, 1.0f)
        duration = CIRCUIT_PIE_ANIMATION_DURATION
    }

    /**
     * setDataRange keeps minLevel at least 1 and maxLevel above it. This keeps the log10 terms in
     * levelToPercent finite and the divisor non-zero.
     */
    private var minLevel = 100
    private var maxLevel = 100_000

    /**
     * Needle position as a fraction from 0 to 1 of the sweep; both the needle and the usage wedge
     * read it.
     */
    private var levelPercent = 0.0f
    /**
     * Stays unbounded unless the styled attribute supplies a value.
     */
    private var maxWidth: Int = Int.MAX_VALUE

    // Defaults, overridden by the XML attributes
    private var unitTextSize = toDp(14)
    private var pieLabelTextSize = toDp(10)

    init {
        // Attributes are read by index. Each getter keeps the current default when its attribute
        // is absent, and finally recycles the array even if a read throws.
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.EnergyDialView, defStyleAttr, 0)
        try {
            unitTextSize = array.getDimension(2, unitTextSize)
            pieLabelTextSize = array.getDimension(1, pieLabelTextSize)
            maxWidth = array.getDimensionPixelSize(0, maxWidth)
        } finally {
            array.recycle()
        }
        // The paints were built before the attributes were read, so their sizes are applied here.
        unitPaint.textSize = unitTextSize
        pieLabelPaint.textSize = pieLabelTextSize
    }

    /**
     * New labels can change the widest label and hence labelRadius, so the setter triggers a
     * relayout, not just a redraw.
     */
    var unitLabels = DEFAULT_LABELS
        set(value) {
            field = value
            redrawBackground()
        }

    // The labels to be shown in the active circuit pie
    var circuitLabels = listOf<String>()
        set(value) {
            // Labels are uppercased with the default locale when assigned.
            field = value.map { it.toUpperCase() }
            invalidate()
        }

    // This array represents the portion of each labels's value that should be shown actively on the dial.
    private var circuitLevels = IntArray(0)
    /**
     * Snapshot of circuitLevels taken at the start of an animated update; the animator
     * interpolates from it.
     */
    private var initialCircuitLevels = IntArray(0)
    private var targetCircuitLevels = IntArray(0)
    /**
     * If the count changes, circuitLevels and targetCircuitLevels are reallocated as zeros, so an
     * animated update grows each entry from 0. The animated path cancels any running tween and
     * snapshots current values first, so a new call continues from wherever the last one stopped.
     */
    fun setCircuitLevels(levels: List<Int>, animated: Boolean = true) {
        if (circuitLevels.size != levels.size) {
            circuitLevels = IntArray(levels.size)
            targetCircuitLevels = IntArray(levels.size)
        }

        if (animated) {
            circuitLevelAnimator.cancel()
            initialCircuitLevels = circuitLevels.copyOf()
            levels.forEachIndexed { index, value ->
                targetCircuitLevels[index] = value
            }

            circuitLevelAnimator.start()
        } else {
            levels.forEachIndexed { index, value ->
                circuitLevels[index] = value
            }

            invalidate()
        }
    }

    /**
     * Set the level the dial active portion should represent.
     *
     * Percents are shown in a linear range (minLevel, maxLevel), but the dial is represented in a log
     * scale, eg, percents are shown non-linear on the dial itself
     * @param level     The level to set the dial to
     * @param animated  Should the value animate to its new location
     */
    fun setDialLevel(level: Int, animated: Boolean = true) {
        // The level is clamped to the range, then mapped onto the log scale; with 100 to 100 000,
        // 1000 becomes 1/3.
        setDialLevelPercent(levelToPercent(level.coerceIn(minLevel, maxLevel)), animated)
    }

    fun setDialLevelPercent(levelPercent: Float, animated: Boolean = true) {
        val coercedLevel = levelPercent.coerceIn(0f, 1f)
        if (animated) {
            // Cancelling, then starting from the current levelPercent, lets a new target take over
            // mid-animation without a jump.
            dialLevelAnimator.cancel()
            dialLevelAnimator.setFloatValues(this.levelPercent, coercedLevel)

            dialLevelAnimator.start()
        } else {
            this.levelPercent = coercedLevel

            invalidate()
        }
    }

    /**
     * Update the upper and lower bounds for this dial; invalid ranges are ignored
     */
    fun setDataRange(minLevel: Int = 100, maxLevel: Int = 100_000) {
        // A rejected range leaves both bounds and the cached background unchanged.
        if (minLevel >= 1 && maxLevel > minLevel) {
            this.minLevel = minLevel
            this.maxLevel = maxLevel
            redrawBackground()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Stops both animators so they no longer update or invalidate a detached view.
        dialLevelAnimator.cancel()
        circuitLevelAnimator.cancel()
    }

    private fun redrawBackground() {
        // Dropping the cache alone would not re-derive labelRadius. requestLayout reruns
        // onMeasure, and the next onDraw rebuilds the bitmap.
        backgroundCache = null
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only the spec's size is used, capped by maxWidth.
        val width = min(maxWidth, MeasureSpec.getSize(widthMeasureSpec))
        // The widest label is taken off the half-width so that a label anchored at the far left or
        // right still fits.
        labelRadius = (width / 2f) - getMaxUnitLabelWidth()
        // Height is the label circle's diameter plus one text line, and the centre sits one text
        // line below the top. Example: labelRadius 150 with a 20-pixel line gives height 320 and
        // centre y 170.
        val measuredHeight = (labelRadius * 2f) + (unitPaint.fontMetrics.run { descent - ascent })
        setMeasuredDimension(width, measuredHeight.toInt())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        backgroundCache = null

        val unitTextOffset = unitPaint.fontMetrics.run { descent - ascent }
        val centerX = width / 2f
        val centerY = labelRadius + unitTextOffset
        val radius = labelRadius

        // Both sweep shaders are centred on the same point that createBackground rotates around.
        archPaint.shader = SweepGradient(centerX, centerY, mutedGradientColors, gradientPositions)
        highlightArchPaint.shader = SweepGradient(centerX, centerY, fullGradientColors, gradientPositions)

        // A stroke is centred on its path, so the path is inset by labelSpacing plus half the
        // stroke. This leaves the stroke's outer edge labelSpacing inside the label circle.
        archBounds.set(
            centerX - radius + labelSpacing + (archPaint.strokeWidth / 2f),
            centerY - radius + labelSpacing + (archPaint.strokeWidth / 2f),
            centerX + radius - labelSpacing - (archPaint.strokeWidth / 2f),
            centerY + radius - labelSpacing - (archPaint.strokeWidth / 2f))

        // Expanding by half the thick stroke places the thin highlight on the thick arc's outer
        // edge.
        highlightArchBounds.left = archBounds.left - (archPaint.strokeWidth / 2f)
        highlightArchBounds.right = archBounds.right + (archPaint.strokeWidth / 2f)
        highlightArchBounds.top = archBounds.top - (archPaint.strokeWidth / 2f)
        highlightArchBounds.bottom = archBounds.bottom + (archPaint.strokeWidth / 2f)
        // The bounds start at the thick arc's inner edge, then shrink by a quarter of that width
        // per side, halving the diameter; wide views lose an extra inset.
        usageArchBounds.set(archBounds)
        usageArchBounds.inset(archPaint.strokeWidth / 2f, archPaint.strokeWidth / 2f)
        val dialInset = usageArchBounds.width() / 4 + getUsageInset()
        usageArchBounds.inset(dialInset, dialInset)
        // A stroke as wide as the diameter, centred on radius r, covers radii 0 to 2r, so the arc
        // paints a solid wedge from the centre. The radial gradient spans that same 2r.
        usageBackgroundPaint.strokeWidth = usageArchBounds.width()
        usageBackgroundPaint.shader = RadialGradient(centerX, centerY, usageArchBounds.width(),
            usageGradientColors, usageGradientStops, Shader.TileMode.CLAMP)

        // The needle path depends on archBounds, so it is rebuilt after the bounds are set.
        setupNeedle()
    }

    /**
     * Returns the wider of six '0' characters and the label with the most characters. Only that
     * one label is measured, not every label.
     */
    private fun getMaxUnitLabelWidth(): Float {
        val longestChars = "0".repeat(SMALLEST_LABEL_CHARS)
        // An empty label list measures the empty string, leaving the six-character minimum.
        val longestLabel = unitLabels.maxByOrNull { it.label.length }?.label ?: ""

        return max(unitPaint.measureText(longestChars), unitPaint.measureText(longestLabel))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Draw the dynamic portions of this widget here
        drawUsage(canvas)

        // Draw the static background if it was previously cached
        val background = backgroundCache ?: createBackground().also { backgroundCache = it }
        // The bitmap lands over the usage wedge, so the wedge shows only through transparent
        // pixels; the needle is drawn last and stays on top.
        canvas.drawBitmap(background, 0f, 0f, null)

        // Now draw the level being represented by the dial
        drawNeedle(canvas)
    }

    /**
     * Renders both arcs and the in-range labels into a view-sized bitmap. It reads archBounds and
     * labelRadius, so it must run after onSizeChanged.
     */
    private fun createBackground(): Bitmap {
        // Render into a cached [Bitmap] to save on performance
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Draw the background arches
        canvas.let { c ->
            val cx = archBounds.centerX()
            val cy = archBounds.centerY()

            c.save()
            // Rotating lets both arcs start at 0 degrees and carries the sweep shaders along, so
            // gradient position 0 meets the arc start.
            c.rotate(archStartAngle, cx, cy)
            c.drawArc(archBounds, 0f, ARCH_SWEEP_ANGLE.toFloat(), false, archPaint)
            c.drawArc(highlightArchBounds, 0f, ARCH_SWEEP_ANGLE.toFloat(), false, highlightArchPaint)
            c.restore()
        }

        // Draw the labels
        val maxLabelOffset = sin(Math.PI / 2f).roundToInt() * labelRadius
        canvas.save()
        // Label offsets below are measured from the dial centre.
        canvas.translate(archBounds.centerX(), archBounds.centerY())

        // Labels whose level falls outside minLevel..maxLevel are skipped.
        unitLabels.forEach { label ->
            if (label.level > maxLevel || label.level < minLevel) return@forEach

            canvas.save()

            // Glyph bounds give the height used for vertical placement. measureText gives the
            // advance width used for horizontal alignment.
            unitPaint.getTextBounds(label.label, 0, label.label.length, labelBounds)
            val labelHeight = labelBounds.height().toFloat()
            val labelWidth = unitPaint.measureText(label.label)

            // Example: 10 kW in the default range is at percent 2/3, so its angle is 120 + 200 =
            // 320 degrees. That gives offsets of about +0.77 and -0.64 labelRadius, to the right
            // of and above the centre.
            val angle = levelToAngle(label.level).toDouble()
            val offsetX = (labelRadius.toDouble() * cos(Math.toRadians(angle))).roundToInt()
            val offsetY = (labelRadius.toDouble() * sin(Math.toRadians(angle))).roundToInt()

            canvas.translate(offsetX.toFloat(), offsetY.toFloat())

            // Base our alignment on whether the label is on the left, center or right of the dial
            val dx = when {
                // Left-side labels end at the anchor and right-side ones start there. A label at
                // exactly offsetX 0 is centred on it.
                offsetX < 0 -> -1f * labelWidth
                offsetX == 0 -> (-1f * labelWidth) / 2f
                else -> 0f
            }

            // Shift the baseline according to the label's vertical position on the dial
            val baseline = (labelHeight + (offsetY / maxLabelOffset * labelHeight)) / 2f
            // The baseline goes from 0 at the top, where offsetY is -labelRadius and the text sits
            // above the anchor. At mid-height it is half the glyph height, centring the text. At
            // the bottom it is the full height, so the text hangs below.
            canvas.drawText(label.label, dx, baseline, unitPaint)

            canvas.restore()
        }
        canvas.restore()

        return bitmap
    }

    private fun drawNeedle(canvas: Canvas) {
        canvas.let { c ->
            val restoreCount = c.save()
            // The path points at 0 degrees, so rotating by the level's angle about the dial centre
            // aims it. restoreToCount undoes only this rotation.
            c.rotate(percentToAngle(levelPercent), archBounds.centerX(), archBounds.centerY())
            c.drawPath(needlePath, needlePaint)
            c.restoreToCount(restoreCount)
        }
    }

    private fun drawUsage(canvas: Canvas) {
        canvas.let { c ->
            val degreeSweep = percentToAngle(levelPercent) - archStartAngle
            val cx = usageArchBounds.centerX()
            val cy = usageArchBounds.centerY()

            c.save()
            c.rotate(archStartAngle, cx, cy)
            c.drawArc(usageArchBounds, 0f, degreeSweep, false, usageBackgroundPaint)
            c.restore()
        }
    }

    /**
     * Builds the needle pointing right, as two half circles joined by straight lines. The larger
     * is around the dial centre and the smaller lies just beyond the thick arc's outer edge.
     */
    private fun setupNeedle() {
        val centerX = archBounds.centerX()
        val centerY = archBounds.centerY()
        val circleArea =
            RectF(centerX - needleCenterRadius, centerY - needleCenterRadius, centerX + needleCenterRadius, centerY + needleCenterRadius)
        val tipArea =
            RectF(archBounds.right + (archPaint.strokeWidth / 2f), archBounds.centerY() - needlePointRadius, archBounds.right + (archPaint.strokeWidth / 2f) + needlePointRadius * 2, archBounds.centerY() + needlePointRadius)

        needlePath.reset()

        // Draw a half circle from the bottom to the top of the center circle
        needlePath.arcTo(circleArea, 90f, 180f)

        // Then, draw the small half circle at the tip, right of the arch
        needlePath.arcTo(tipArea, 270f, 180f)
        // close draws the lower edge, from the bottom of the tip arc back to the bottom of the
        // centre arc.
        needlePath.close()
    }

    private fun getUsageInset(): Float {
        // Compared in density-scaled pixels, so only views at least 600 dp wide get the extra 10
        // dp inset on the usage wedge.
        return if (width >= toDp(600)) {
            toDp(10)
        } else {
            0f
        }
    }

    /**
     * Converts a percent to an angle, accounting for whatever angle the arches are drawing from
     *
     * @param   percent     The percent to convert to an absolute position on the arc
     * @return  float       The angle on the arc where level should be drawn
     */
    private fun percentToAngle(percent: Float): Float {
        // Percent 0 gives 120 degrees and 1 gives 420; angles past 360 are valid for canvas
        // rotation.
        return archStartAngle + (percent * ARCH_SWEEP_ANGLE)
    }

    /**
     * Converts the level to a percent (0 to 1) on a log scale between minLevel and maxLevel
     */
    private fun levelToPercent(level: Int): Float {
        // Dividing by minLevel makes the minimum map to log10(1) = 0 and the maximum to 1. With
        // 100 to 100 000, a level of 10 000 gives log10(100) / log10(1000) = 2/3.
        val ratio = level.coerceIn(minLevel, maxLevel).toFloat() / minLevel.toFloat()
        val cap = maxLevel.toFloat() / minLevel.toFloat()

        return log10(ratio) / log10(cap)
    }

    /**
     * Converts the level to an angle on the arc
     */
    private fun levelToAngle(level: Int): Float {
        return percentToAngle(levelToPercent(level))
    }

    /**
     * Scales by display density; property initialisers above call it before the init block runs.
     */
    private fun toDp(value: Int) = value * context.resources.displayMetrics.density

    // Reflective StaticLayout constructor, only looked up below API 23
    private val staticLayout: Constructor<StaticLayout>? by lazy(LazyThreadSafetyMode.NONE, StaticLayoutInitializer)
}

/**
 * Supplies the lazy delegate. Below API 23 it looks up StaticLayout's public eight-argument
 * constructor by reflection; otherwise it returns null. getConstructor throws if no constructor
 * matches those parameter types.
 */
private object StaticLayoutInitializer : Function0<Constructor<StaticLayout>?> {
    override fun invoke(): Constructor<StaticLayout>? {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            StaticLayout::class.java.getConstructor(
                CharSequence::class.java, Int::class.java,
                TextPaint::class.java, Int::class.java, Layout.Alignment::class.java,
                Float::class.java, Float::class.java, Boolean::class.java)
        } else {
            null
        }
    }
}
