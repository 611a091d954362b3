package com.selrono.controlapp.dev.daylight.setpoints

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.daylight.utils.CubicBezierCurve
import com.selrono.style.text.SavantFont
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Self-rendering daylight/lighting summary view.  The view renders a temperature gradient and
 * a brightness curve (1D Bezier) representing the 4 temperature sections.
 *
 * This view contains logic to handle a timing preview using the "previewAnimator"
 * to show the temperature and brightness progressing across the sections.  See the "startPreview"
 * method.
 *
 * All points used for the view (including brightness values) are normalized to values
 * between 0 and 1 (relative to the plot area).  Scaling and translation to the
 * plot region is handled in the getPlotPoint() method.
 */
class DaylightSummaryView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    companion object {
        private val TAG = DaylightSummaryView::class.java.simpleName

        // Control whether alternate drawing options are enabled or disabled.  SHOULD BE DISABLED FOR PRODUCTION
        private const val DRAW_DEBUG_LINES  = false         // Whether to draw debug lines around plot area and to debug points.

    }

    // Paint/Text & Layout
    private val labelPaint: TextPaint                       // Gradient label paint

    private val labelBounds = Rect()                        // Recycled label bounds rect.

    private val gradientPaint: Paint                        // Temperature gradient paint

    private val sectionLinePaint: Paint                     // Temperature section lines

    private val plotArea: RectF                             // Progress plot area
    private val gradientArea: RectF                         // Gradient region below the plot area.

    private val triangleBase: Float                         // Temperature preview triangle - base length of the triangle.
    private val triangleHeight: Float                       // Triangle's height
    private var triangleAlpha: Float = 0f                   // Alpha value of the triangle's path
    private val trianglePaint: Paint                        // Temperature preview triangle paint
    private val trianglePath: Path                          // Temperature preview triangle path - points to the bottom of the gradient area.

    private val gradientHeight: Float                       // Temperature gradient height
    private var backgroundCache: Bitmap? = null             // Background scene cache
    private var gradientCache: Bitmap? = null               // Cached temperature gradient

    private val brightnessCurvePaint: Paint                 // Brightness curve paint
    private val brightnessCurve = CubicBezierCurve()        // Cubic bezier curve representing the brightness of 4 temperature ranges.
    private val brightnessPath = Path()                     // Brightness full bezier path
    private val partialBrightnessPath = Path()              // A partial brightness path, which may be partially drawn depending on the preview percentage
    private val pathMeasure = PathMeasure()                 // Recycled path measure
    private val brightnessPoint = FloatArray(2)             // Recycled point used by the path measure and to find the draw-between x value for the preview
    private var maxBrightnessX = 0.9f                       // X position of the last brightness point.  Changed on size change
    private var brightnessValues = FloatArray(0)            // Brightness values
    private val pointTransform = Matrix()                   // Recycled point transformation - used for the plot area
    private val pointTransformCache = FloatArray(2)         // Recycled point transform cache.

    private var labelTextSize: Float = dpToPx(14)

    /**
     * Temperature label list.  Note that there must be 4 items in
     * the list, else a warning will be printed.
     */
    var temperatureLabels: List<String> = emptyList()
        set(value) {
            // Any other size is ignored and the previous labels stay. The labels are baked into
            // the background bitmap, so it is dropped and redrawn.
            if(value.size == 4) {
                field = value
                backgroundCache = null
                requestLayout()
            } else Log.w(TAG, "Temperature label count should be equal to 4.")
        }

    /**
     * Temperature color list.  Note that there must be 4 items in
     * the list, else a warning will be printed.
     */
    var temperatureColors = intArrayOf(0xFFFFC141.toInt(), 0xFF5691E0.toInt(), 0xFFFFC141.toInt(), 0xFFFE8404.toInt())
        set(value) {
            // Lists with other than 4 colors are rejected here, and the previous colors are kept.
            if(value.size == 4) {
                field = value
                updateGradient()
                invalidate()
            } else Log.w(TAG, "Temperature color list should contain 4 colors.")
        }


    /**
     * Sets the brightness values
     */
    fun setBrightness(morning: Float, day: Float, evening: Float, night: Float) {
        // Values are normalized heights, with 1 at the plot top and 0 at the bottom. They are not
        // clamped, so values outside 0..1 draw outside the plot area.
        brightnessValues = floatArrayOf(morning, day, evening, night)
        updateBrightnessCurve()
        invalidate()
    }

    /**
     * Starts the preview animation - the triangle showing the daylight
     * temperature and the brightness curve fully lit up.
     *
     * @param duration The duration, in ms.  Duration may be reduced to account for progress.
     * @param startProgress The starting progress to be used when starting the animation.
     */
    fun startPreview(duration: Long, startProgress: Float = 0f) {
        // A running preview or rewind makes this a no-op. The cancel-fill, initial and fade
        // animators do not block; they are cancelled.
        if(!previewAnimator.isStarted && !previewStartAnimator.isStarted) {
            cancelAnimations()
            Log.d(TAG, "Starting preview animation duration=$duration startProgress=$startProgress")
            val startPct = startProgress.coerceIn(0f, 1f)

            // Set the remaining duration based off of the starting percentage.  This should match up
            // with when the animation will reach the end.
            previewAnimator.duration = (duration * (1 - startPct)).toLong()

            // This animator's values range from "startProgress" -> 1.0f
            previewAnimator.setFloatValues(startPct, 1f)

            // If the progress hasn't started, first animate back to the start of the Bezier curve.
            // Otherwise, show the triangle immediately.
            if(startPct == 0f) {
                // Rewinds from wherever the curve currently is. previewAnimator is then started by
                // this animator's end listener.
                previewStartAnimator.setFloatValues(previewPercentage, 0f)
                previewStartAnimator.start()
            } else {
                triangleAlpha = 1f
                previewAnimator.start()
            }
        }
    }

    private var initialAnimationRun = false

    /**
     * Runs at most once per view instance; later calls are ignored even if the first run was
     * cancelled. Fills the curve from 0 to 1 with the triangle hidden.
     */
    fun showInitialAnimation(duration: Long = 1500) {
        if(!initialAnimationRun) {
            initialAnimationRun = true
            cancelAnimations()
            showTriangle(false)
            initialAnimator.duration = duration
            initialAnimator.start()
        }
    }

    /**
     * Stops the preview by filling in the entire brightness curve and hiding
     * the triangle.
     */
    fun stopPreview() {
        cancelAnimations()
        // Fills from the current point to the end; the start listener hides the triangle.
        previewCancelAnimator.setFloatValues(previewPercentage, 1f)
        previewCancelAnimator.start()
    }

    private val debugLinePaint: Paint by lazy(LazyThreadSafetyMode.NONE) {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xffff00ff.toInt()
            strokeWidth = dpToPx(1)
            style = Paint.Style.STROKE
        }
    }

    /**
     * Starts at 1 so the whole curve is lit and the dimmed pass is skipped until an animation
     * lowers it.
     */
    internal var previewPercentage = 1f

    private val previewStartAnimator = ValueAnimator().apply {
        interpolator = FastOutSlowInInterpolator()
        duration = 1000
        addUpdateListener { animation ->
            previewPercentage = animation.animatedValue as Float
            invalidate()
        }
        addListener(object: Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationStart(animation: Animator?) {
                showTriangle(false)
            }
            override fun onAnimationEnd(animation: Animator?) {
                // Also reached when this animator is cancelled, since cancel delivers
                // onAnimationEnd too. previewAnimator's duration and values were set in
                // startPreview before this animator started.
                showTriangle(true)
                previewAnimator.start()
            }
        })
    }

    /**
     * Snake-fill animator - fills the remaining portion of the bezier curve
     * over the preview duration and fades out the daylight temperature
     * triangle near the end.
     */
    private val previewAnimator = ValueAnimator().apply {
        interpolator = LinearInterpolator()
        addUpdateListener { animation ->
            previewPercentage = animation.animatedValue as Float
            invalidate()

            // Start the triangle fade-out animation once the remaining time reaches
            // the triangle fade duration, unless the fade out is already running.
            if((duration.toFloat() * (1f - animatedFraction)) < triangleFadeAnimator.duration && !triangleFadeAnimator.isStarted) {
                showTriangle(false)
            }
        }
    }

    /**
     * Snake-fill animator - fill the entire bezier curve over 1 second.
     */
    private val previewCancelAnimator = ValueAnimator().apply {
        interpolator = FastOutSlowInInterpolator()
        duration = 1000
        addUpdateListener { animation ->
            previewPercentage = animation.animatedValue as Float
            invalidate()
        }
        addListener(object: Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationStart(animation: Animator?) {
                showTriangle(false)
            }
            override fun onAnimationEnd(animation: Animator?) { }
        })
    }

    private val initialAnimator = ValueAnimator().apply {
        setFloatValues(0f, 1f)
        interpolator = FastOutSlowInInterpolator()
        addUpdateListener { animation ->
            previewPercentage = animation.animatedValue as Float
            invalidate()
        }
        duration = 1500
    }

    internal val triangleFadeAnimator = ValueAnimator().apply {
        interpolator = LinearInterpolator()
        addUpdateListener { animation ->
            triangleAlpha = animation.animatedValue as Float
            invalidate()
        }
        duration = 500
    }

    /**
     * Fades from the current alpha, so reversing mid-fade has no jump. Every fade takes the full
     * 500 ms however small the remaining change.
     */
    internal fun showTriangle(visible: Boolean) {
        triangleFadeAnimator.cancel()
        triangleFadeAnimator.setFloatValues(triangleAlpha, if(visible) 1f else 0f)
        triangleFadeAnimator.start()
    }

    private fun cancelAnimations() {
        // Cancelling a running animator also delivers onAnimationEnd, so previewStartAnimator's
        // listener restarts previewAnimator and fades the triangle in. Cancelling it first lets
        // the later lines stop both again.
        previewStartAnimator.cancel()
        previewCancelAnimator.cancel()
        previewAnimator.cancel()
        initialAnimator.cancel()
        triangleFadeAnimator.cancel()
    }

    /**
     * Measurement - the gradient is located below the brightness curve with padding so
     * it isn't cramped.  Likewise, the curve gets padding on the top, and room is left
     * at the bottom for the temperature labels.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val insetX = paddingStart.toFloat()
        val plotWidth = (MeasureSpec.getSize(widthMeasureSpec) - paddingEnd) - insetX
        // This is the gradient area's top edge: the view height minus one label line, the gradient
        // height and a 28 dp gap. The plot then runs from 32 dp down to 28 dp above it.
        val gradientBottom = MeasureSpec.getSize(heightMeasureSpec) - (labelPaint.fontMetrics.descent - labelPaint.fontMetrics.ascent) - gradientHeight - dpToPx(28)

        // Calculate the area for the progress.
        plotArea.set(insetX, dpToPx(32), insetX + plotWidth, gradientBottom - dpToPx(28))

        // Calculate the gradient area - a rect with fixed height below the plot area.
        gradientArea.set(insetX, gradientBottom, insetX + plotWidth, gradientBottom + gradientHeight)
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        updateGradient()
        backgroundCache = null

        // Gets the largest X value for the bezier cubic... Calculated by (plotWidth - (maxLabelWidth + dpToPx(6))) / plotWidth
        maxBrightnessX = (1 - (getMaxBrightnessLabelWidth() + dpToPx(6)) / plotArea.width())
        updateBrightnessCurve()
    }

    /**
     * Stops the animators from invalidating a view that is no longer attached.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimations()
    }

    private fun getMaxBrightnessLabelWidth(): Float {
        val labelText = "100%"
        labelPaint.getTextBounds(labelText, 0, labelText.length, labelBounds)
        return labelBounds.width().toFloat()
    }

    private fun updateBrightnessCurve() {
        // Control points sit at x 0, .375, .625 and maxBrightnessX. Before setBrightness is called
        // the array is empty, which gives an empty path.
        if(brightnessValues.size == 4) {
            brightnessCurve.points = listOf(
                    PointF(0f, brightnessValues[0]),
                    PointF(0.375f, brightnessValues[1]),
                    PointF(0.625f, brightnessValues[2]),
                    PointF(maxBrightnessX, brightnessValues[3])
            )
        } else brightnessCurve.points = emptyList()
        buildBrightnessBezierPath()
    }

    private fun updateGradient() {
        // The gradient runs diagonally from the area's top-left to its bottom-right, and past
        // position .725 the last color is clamped. LinearGradient requires as many colors as
        // positions, which is why the color setter accepts only 4. Clearing the bitmap makes the
        // next draw rebuild it.
        gradientPaint.shader = LinearGradient(gradientArea.left, gradientArea.top, gradientArea.right, gradientArea.bottom, temperatureColors, floatArrayOf(0f, .225f, .475f, .725f), Shader.TileMode.CLAMP)
        gradientCache = null
    }

    override fun onDraw(canvas: Canvas) {
        drawBackground(canvas)
        drawTemperatureGradient(canvas)
        drawTemperatureTriangle(canvas)
        drawBrightnessCurve(canvas)

        if(DRAW_DEBUG_LINES) {
            drawBrightnessDebugPoints(canvas)
        }
    }

    private fun drawBackground(canvas: Canvas) {
        backgroundCache.let { bg ->
            if(bg != null) {
                canvas.drawBitmap(bg, 0f, 0f, null)
            } else {
                // The section lines and both label sets are rendered once at the view's size and
                // reused. They are rebuilt only after backgroundCache is cleared.
                // Bitmap.createBitmap rejects a zero width or height, so this needs a laid-out
                // view.
                val newBackground = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val bgCanvas = Canvas(newBackground)

                drawSectionLines(bgCanvas)
                drawTemperatureLabels(bgCanvas)
                drawBrightnessLabels(bgCanvas)
                canvas.drawBitmap(newBackground, 0f, 0f, null)
                backgroundCache = newBackground
            }
        }
    }

    /**
     * Builds the brightness bezier curve path - uses the 1D bezier curve and scales
     * it to be inside of the progress region.
     */
    private fun buildBrightnessBezierPath() {
        brightnessPath.rewind()

        if(brightnessCurve.points.isNotEmpty()) {
            // Move to the starting point of the curve
            getPlotPoint(brightnessCurve.points[0].x, brightnessCurve.points[0].y).let { start ->
                brightnessPath.moveTo(start[0], start[1])
            }

            for(segment in brightnessCurve.segments) {
                // Values are scaled into a points relative to the drawn area.
                val (p2X, p2Y) = segment.p1.toPlotPoint()
                val (p3X, p3Y) = segment.p2.toPlotPoint()
                val (p4X, p4Y) = segment.p3.toPlotPoint()

                // cubicTo starts from the path's current point, so each segment supplies only its
                // last three points.
                brightnessPath.cubicTo(p2X, p2Y, p3X, p3Y, p4X, p4Y)
            }
        }
    }

    /**
     * Draws the brightness curve.  The full curve is drawn dimmed, and the part up to
     * the x coordinate for the preview percentage is drawn at full brightness, using
     * PathMeasure to extract that part of the Bezier curve.
     */
    private fun drawBrightnessCurve(canvas: Canvas) {
        // Draw the entire brightness path at the target brightness level only if the preview percentage is below 1 .
        if(previewPercentage < 1f) {
            // White at alpha 0x4c, about 30%, for the unlit part.
            brightnessCurvePaint.color = 0x4cffffff
            canvas.drawPath(brightnessPath, brightnessCurvePaint)
        }

        // Nothing is drawn at full brightness if the preview percentage is zero.
        if(previewPercentage > 0f) {
            // Draw the entire brightness path at full brightness, only up to the X coordinate for the preview percentage.
            pathMeasure.setPath(brightnessPath, false)   // Should be fast... Can't be certain when the path was last adjusted, so just re-set the path.
            val targetX = getPlotPoint(previewPercentage, 0f)[0]
            val targetDistance = getPathStopDistance(targetX)
            brightnessCurvePaint.color = Color.WHITE

            partialBrightnessPath.rewind()
            // The partial path was rewound, so the segment starts with its own moveTo.
            pathMeasure.getSegment(0f, targetDistance, partialBrightnessPath, true)
            partialBrightnessPath.rLineTo(0f, 0f)
            canvas.drawPath(partialBrightnessPath, brightnessCurvePaint)
        }
    }

    /**
     * Finds the distance along the path whose x coordinate matches the target X.  The search starts
     * at the preview percentage of the path length and steps by 5% of the length toward the target.
     * If a step doesn't get closer to the target X, the step is divided by 4.  Once the step is
     * 1 pixel or less, the iteration stops.
     *
     * The measurement failsafe window is 0.1 pixels
     */
    private fun getPathStopDistance(targetX: Float): Float {
        val length = pathMeasure.length
        var distance = previewPercentage * length     // Estimate that the target X-coordinate will be found at the time where [gradient area width] * [estimatedTimePct] == [path's X]
        var lastDelta = Float.MAX_VALUE
        var estimatedLen = .05f * length

        pathMeasure.getPosTan(distance, brightnessPoint, null)
        var xDistance = targetX - brightnessPoint[0]

        // Stops within 0.1 px of the target, or when a step of 1 px or less fails to get closer.
        // Each stalled step is cut to a quarter, and lastDelta is reset so the next smaller step
        // is always taken. With a 400 px path the step goes 20, 5, 1.25, 0.3125, and the search
        // ends at the next stall after that. An empty path also ends: the step is 0, so the second
        // pass stalls and breaks.
        while(abs(xDistance) > 0.1f) {
            if(abs(xDistance) >= abs(lastDelta)) {
                if(estimatedLen <= 1) {
                    break
                } else {
                    estimatedLen /= 4f
                    lastDelta = Float.MAX_VALUE
                }
            } else lastDelta = xDistance

            // Clamped so PathMeasure is never asked for a position outside the path. A target past
            // the curve's end settles at the full length.
            distance = (if(xDistance > 0) distance + estimatedLen else distance - estimatedLen).coerceIn(0f, length)
            pathMeasure.getPosTan(distance, brightnessPoint, null)
            xDistance = targetX - brightnessPoint[0]
        }

        return distance.coerceIn(0f, length)
    }

    private fun drawTemperatureTriangle(canvas: Canvas) {
        // Nothing is drawn while the triangle is fully faded.
        if(triangleAlpha > 0) {
            trianglePaint.alpha = (triangleAlpha * 255).toInt()
            canvas.save()
            // plotArea and gradientArea share left and width, so the triangle tracks the same x as
            // the lit curve's target. The path's apex is at its origin, so the triangle sits 4 dp
            // below the gradient and points up at it.
            canvas.translate(gradientArea.left + (plotArea.width() * previewPercentage), gradientArea.bottom + dpToPx(4))
            canvas.drawPath(trianglePath, trianglePaint)
            canvas.restore()
        }
    }

    /**
     * Draws the temperature gradient as a separate bitmap.  This view is static,
     * so it doesn't change for now.  Rendering this to a bitmap provides
     * increased performance versus calculating the Linear Gradient's coordinates every onDraw.
     */
    private fun drawTemperatureGradient(canvas: Canvas) {
        gradientCache.let { bmp ->
            if(bmp != null) {
                canvas.drawBitmap(bmp, gradientArea.left, gradientArea.top, null)
            } else {
                // Size is truncated to whole pixels. The corner radius is 1/8 of the height, 4.5
                // dp for the 36 dp gradient.
                val newGradientBmp = Bitmap.createBitmap(gradientArea.width().toInt(), gradientArea.height().toInt(), Bitmap.Config.ARGB_8888)
                val gradientCanvas = Canvas(newGradientBmp)

                gradientCanvas.drawRoundRect(RectF(0f, 0f, gradientArea.width(), gradientArea.height()), gradientArea.height() / 8f, gradientArea.height() / 8f, gradientPaint)
                canvas.drawBitmap(newGradientBmp, gradientArea.left, gradientArea.top, null)
                gradientCache = newGradientBmp
            }
        }
    }



    /**
     * Draws section lines
     */
    private fun drawSectionLines(canvas: Canvas) {
        canvas.save()
        val sectionWidth = plotArea.width() / 4f

        canvas.translate(plotArea.left + sectionWidth, plotArea.top)
        // Draws three inner lines at 1/4, 2/4 and 3/4 of the plot width. Each runs from the plot
        // top for the full view height, so it extends past the gradient and is cut off at the
        // bitmap edge.
        for(section in 0 until 3) {
            canvas.drawLine(0f, 0f, 0f, height.toFloat(), sectionLinePaint)
            canvas.translate(sectionWidth, 0f)
        }

        canvas.restore()
    }

    /**
     * Draws labels underneath the gradient.
     */
    private fun drawTemperatureLabels(canvas: Canvas) {
        canvas.save()
        canvas.translate(plotArea.left, height.toFloat())

        // labelPaint is shared, so each draw method sets its own alignment first.
        labelPaint.textAlign = Paint.Align.CENTER
        val sectionWidth = plotArea.width() / 4f
        temperatureLabels.forEachIndexed { index, label ->
            canvas.save()
            // Centers each label in its quarter: with a 400 px plot the x offsets are 50, 150, 250
            // and 350.
            canvas.translate(index * plotArea.width() * .25f + sectionWidth / 2f, 0f)
            canvas.drawText(label, 0f, 0f, labelPaint)
            canvas.restore()
        }
        canvas.restore()
    }

    /**
     * Draws labels for the brightness graph.
     */
    private fun drawBrightnessLabels(canvas: Canvas) {
        canvas.save()
        canvas.translate(plotArea.right, plotArea.bottom)
        labelPaint.textAlign = Paint.Align.RIGHT

        // Six labels run from 0 to 100 in steps of 20, from the plot bottom up to its top; only
        // 100 carries a % sign. Each is shifted down by half its text height to center it on its
        // line.
        val increment = plotArea.height() / 5
        for(pct in 0..100 step 20) {
            canvas.save()
            val pctString = if(pct == 100) "100%" else pct.toString()
            labelPaint.getTextBounds(pctString, 0, pctString.length, labelBounds)
            canvas.translate(0f, labelBounds.height() / 2f)
            canvas.drawText(pctString, 0f, 0f, labelPaint)
            canvas.restore()

            // Shift up by the increment amount.
            canvas.translate(0f, -increment)
        }

        canvas.restore()
    }



    /**
     * 14 dp at density 2 gives 28 px.
     */
    private fun dpToPx(dp: Int) = (context.resources.displayMetrics.density * dp)
    private fun PointF.toPlotPoint() = getPlotPoint(this.x, this.y)

    /**
     * Translate the point to the position inside of the plot area.
     * Warning:  Not thread-safe.
     */
    private fun getPlotPoint(x: Float, y: Float): FloatArray {
        pointTransform.reset()

        val px = plotArea.left + (plotArea.width() * x)
        val py = plotArea.top + (plotArea.height() * (1 - y))
        pointTransform.setTranslate(px, py)
        pointTransformCache[0] = 0f
        pointTransformCache[1] = 0f
        pointTransform.mapPoints(pointTransformCache)

        return pointTransformCache
    }


    private fun drawBrightnessDebugPoints(canvas: Canvas) {
    }

    init {
        // Set up the label paint.
        labelPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFFFFFFFF.toInt()
            typeface = SavantFont.regular
        }

        // Try to extract the text size from the style
        val styleAttrs = context.theme.obtainStyledAttributes(attrs, R.styleable.DaylightSummaryView, 0, 0)
        try {
            // Default gradient label size is 14 dp.
            labelTextSize = styleAttrs.getDimension(R.styleable.DaylightSummaryView_labelTextSize, labelTextSize)
        } finally {
            // Recycled even if reading the attribute throws.
            styleAttrs.recycle()
        }
        labelPaint.textSize = labelTextSize

        // Set up the gradient paint.
        gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0xFFFF0000.toInt()
            style = Paint.Style.FILL_AND_STROKE
        }

        sectionLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = 0x33efefef
            style = Paint.Style.STROKE
            strokeWidth = dpToPx(1)
        }

        // Triangle/white paint.
        trianglePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }

        brightnessCurvePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeWidth = dpToPx(4)
        }

        plotArea = RectF()
        gradientArea = RectF()

        // Triangle temperature label base & height.
        triangleBase = dpToPx(16)
        // This is base/√2: a 16 dp base gives a height of about 11.3 dp.
        triangleHeight = sqrt(.5 * triangleBase * triangleBase).toFloat()
        trianglePath = Path().apply {
            // Point 1: 0,0
            moveTo(0f, 0f)
            lineTo(-triangleBase / 2f, triangleHeight)
            lineTo(triangleBase / 2f, triangleHeight)
            close()
        }

        // The gradient area height.
        gradientHeight = dpToPx(36)
        previewPercentage = 1f
    }

}
