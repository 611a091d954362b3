/*
 * Draws a hue ring around a saturation disc and turns touches on them into an HSV color. Layout
 * sets the center and radii, builds both paths and both shaders, and sizes the optional pointer
 * drawables. onDraw then paints the disc and its pointer, then the ring from a cached bitmap, then
 * the hue pointer. A touch that starts in the ring has each later position projected onto the
 * ring's midline and read as a hue; a touch that starts in the disc moves a pointer vertically,
 * and its clamped y is read as a saturation. Both paths write into the shared hsvArray, retint the
 * pointers and notify the listener, while setColor and state restore go the other way, from HSV to
 * pointer positions.
 */
package com.selrono.uielements.color

import android.animation.TimeAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.selrono.savantelements.R

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Inner disc radius as a fraction of the ring's outer radius, used only when the view is inflated
 * with attributes; without attributes the field starts at 0.6 instead.
 */
private const val default_saturation_factor = .7f
/**
 * Share of the disc radius that the saturation pointer may travel above or below the center.
 */
private const val default_saturation_range_percentage = .75f

// Gradients will be equally spaced
private val GRAD_COLORS = intArrayOf(Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN)
/**
 * One stop per entry of GRAD_COLORS; cyan sits at both 0 and 1, so the sweep closes without a
 * seam.
 */
private val POSITIONS = floatArrayOf(0.0f, (1f / 6), (2f / 6), (3f / 6), (4f / 6), (5f / 6), 1.0f)

/**
 * This is the widget that shows a circular color picker that allows you select a Hue and Saturation combination.This follows
 * the same color scheme as HSV, which means we can not depict the different brightness levels of a color, we only depict the color's Hue and
 * Saturation.
 */
class CircularHSColorPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    // Clamped to 0..1 by setSaturationPercentage; with 0.6 and an outer radius of 150, the disc
    // radius is 90.
    private var formattedSaturationPercentage = 0.6f
    // Clamped to 0..1; scales the vertical travel limit used by updateSaturationForPosition,
    // saturationToY and pointToSaturation.
    private var formattedSaturationRangePercentage = default_saturation_range_percentage

    // Holds the sweep shader and is drawn only into the cached bitmap; saturationPaint below gets
    // a new vertical gradient on every hue change.
    private var huePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var saturationPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val timeAnimator = TimeAnimator()

    // Hue in degrees, saturation 0..1, and value; touch handlers change only the first two, while
    // setColor and state restore set all three.
    private val hsvArray = floatArrayOf(1.0f, 1.0f, 1.0f)
    // Hue and saturation at full value, used as the saturation pointer's tint.
    private var selectedColor = 0

    private var huePointerDrawable: Drawable? = null
    // Pointer sizes are derived in onLayout from the ring thickness, not taken directly from the
    // drawables.
    private var huePointerWidth = 0
    private var huePointerHeight = 0
    private var saturationPointerDrawable: Drawable? = null
    private var saturationPointerWidth = 0
    private var saturationPointerHeight = 0

    private var centerOfCircleX = 0f
    private var centerOfCircleY = 0f

    // Saturation pointer's center y in view pixels, kept within the travel limit of
    // centerOfCircleY.
    private var lastSaturationY = 0
    // Radius of the ring's midline, halfway between the disc edge and the outer edge; every hue
    // pointer position lies on it.
    private var distanceToCenterHueRing = 0f
    private var hueCircleRadius = 0f
    private var saturationCircleRadius = 0f

    // Top color of the disc gradient followed by white at the bottom; the initializer reads
    // hsvArray, which works because that array is declared, and so initialized, earlier.
    private val saturationColorGradient = intArrayOf(colorWithFullSaturation, Color.WHITE)
    // The ring (outer circle minus the disc) and the disc; both are rebuilt by buildCircles.
    private var hueColorCircle = Path()
    private var saturationCircle = Path()
    private val backgroundRect = RectF()
    // Hue pointer center on the ring midline, in view pixels; pointToHue reads the hue back from
    // it.
    private var currentHuePoint = Point(0, 0)

    private lateinit var textPaint: TextPaint
    // Full-view bitmap holding the ring, redrawn only when needsInitialDrawing is set.
    private var cachedBitmap: Bitmap? = null

    // Region the current gesture started in; set on ACTION_DOWN and reset on up or cancel, so
    // moves after a down outside the ring are ignored.
    private var typeOfClick = NONE_TYPE_OF_CLICK
    // Set whenever ring geometry changes or the bitmap is recycled; onDraw then recreates
    // cachedBitmap.
    private var needsInitialDrawing = false

    private var colorPickerChangedListener: OnCircularColorPickerChangedListener? = null

    init {
        textPaint = TextPaint()
        needsInitialDrawing = true

        // View.onTouchEvent reports a touch as handled only for clickable views, and onTouchEvent
        // returns its result, so this keeps moves and the up arriving after a down.
        isClickable = true
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircularHSColorPicker)
            // Runs before layout, when hueCircleRadius is still 0, so the radii and paths it
            // builds are zero until onLayout recomputes them.
            setSaturationPercentage(typedArray.getFloat(R.styleable.CircularHSColorPicker_saturationPercentage, default_saturation_factor))
            setSaturationRangePercentage(typedArray.getFloat(R.styleable.CircularHSColorPicker_saturationRangePercentage, default_saturation_range_percentage))
            setHuePointerDrawable(typedArray.getDrawable(R.styleable.CircularHSColorPicker_huePointerDrawable))
            setSaturationPointerDrawable(typedArray.getDrawable(R.styleable.CircularHSColorPicker_saturationPointerDrawable))
            typedArray.recycle()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Content area in view-local coordinates; right - left is the view's width, so padding is
        // removed on each side.
        backgroundRect?.set(paddingLeft.toFloat(), paddingTop.toFloat(),
                (right - left - paddingRight).toFloat(), (bottom - top - paddingBottom).toFloat())

        // Geometry is rebuilt only when bounds changed; updateRadiusValues must come before
        // buildCircles and the shaders, which read the center and radii.
        if (changed) {
            centerOfCircleX = backgroundRect.centerX()
            centerOfCircleY = backgroundRect.centerY()
            updateRadiusValues()
            buildCircles()
            buildSaturationShader()
            buildHueShader()
        }
        huePointerDrawable?.apply {
            // Room for the pointer is the ring thickness: with radii 150 and 90 it is 60.
            val heightSpace = (hueCircleRadius - saturationCircleRadius).toInt()
            val drawableHeight = this@CircularHSColorPicker.huePointerDrawable?.intrinsicHeight ?: 0
            val drawableWidth = this@CircularHSColorPicker.huePointerDrawable?.intrinsicWidth ?: 0

            huePointerHeight = drawableHeight
            huePointerWidth = drawableWidth
            // A pointer taller than the ring is shrunk to the ring thickness, keeping its aspect
            // ratio (80 tall by 40 wide becomes 60 by 30). Otherwise it becomes a square of five
            // sixths of the thickness (60 gives 50x50), whatever its own proportions.
            if (heightSpace < drawableHeight) {
                huePointerHeight = heightSpace
                huePointerWidth = (drawableWidth * (heightSpace.toFloat() / drawableHeight)).toInt()
            } else {
                huePointerHeight = heightSpace - heightSpace / 6
                huePointerWidth = huePointerHeight
            }

            this@CircularHSColorPicker.huePointerDrawable?.setBounds(0, 0, huePointerWidth, huePointerHeight)
            // Runs after the radii are known, so hueToPoint places the pointer on the current
            // midline.
            updateHuePointerPosition()
        }
        saturationPointerDrawable?.apply {
            // Same sizing rule as the hue pointer, against the same ring thickness.
            val heightSpace = (hueCircleRadius - saturationCircleRadius).toInt()
            val drawableHeight = this@CircularHSColorPicker.saturationPointerDrawable?.intrinsicHeight ?: 0
            val drawableWidth = this@CircularHSColorPicker.saturationPointerDrawable?.intrinsicWidth ?: 0

            saturationPointerHeight = drawableHeight
            saturationPointerWidth = drawableWidth
            if (heightSpace < drawableHeight) {
                saturationPointerHeight = heightSpace
                saturationPointerWidth = (drawableWidth * (heightSpace.toFloat() / drawableHeight)).toInt()

            } else {
                saturationPointerHeight = heightSpace - heightSpace / 6
                saturationPointerWidth = saturationPointerHeight
            }
            this@CircularHSColorPicker.saturationPointerDrawable?.setBounds(0, 0, saturationPointerWidth, saturationPointerHeight)
            updateSaturationPointerPosition()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until layout gives a positive content area, which also keeps the bitmap
        // below from getting a zero size.
        if (backgroundRect.width() <= 0 || backgroundRect.height() <= 0) {
            return
        }

        // The ring is rendered once into a bitmap the size of the view and reused on later frames
        // until geometry changes.
        if (needsInitialDrawing) {
            cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            doInitialDrawing(Canvas(cachedBitmap!!))
            needsInitialDrawing = false
        }
        // Order matters: the disc and its pointer go first, then the ring bitmap, whose hole is
        // transparent, so any part of the saturation pointer past the disc edge is covered by the
        // ring; the hue pointer is drawn last so it sits on top.
        drawSaturationCircleAndThumb(canvas)
        cachedBitmap?.apply {
            canvas.drawBitmap(this, 0f, 0f, bitmapPaint)
        }
        drawHueThumb(canvas)
    }

    private fun doInitialDrawing(cacheCanvas: Canvas) {
        // Only the ring goes into the cache; the disc is painted every frame because its gradient
        // follows the hue.
        cacheCanvas.drawPath(hueColorCircle, huePaint)
    }

    private fun drawSaturationCircleAndThumb(canvas: Canvas) {
        canvas.drawPath(saturationCircle, saturationPaint)
        onDrawSaturationPointer(canvas)
    }

    private fun drawHueThumb(canvas: Canvas) {
        onDrawHuePointer(canvas)
    }


    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A null event matches no branch and goes straight to super.
        when (event?.action) {
            // Moves act only once a down inside the ring or disc has set typeOfClick.
            MotionEvent.ACTION_MOVE -> {
                when (typeOfClick) {
                    HUE_TYPE_OF_CLICK -> updateHueForPosition(event!!.x.toInt(), event.y.toInt())
                    SATURATION_TYPE_OF_CLICK -> updateSaturationForPosition(event!!.y.toInt())
                }
            }
            // Up and cancel both apply the final position, end the gesture, let the parent
            // intercept again and report the stop; a gesture that never started is ignored.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                when (typeOfClick) {
                    HUE_TYPE_OF_CLICK -> {
                        typeOfClick = NONE_TYPE_OF_CLICK
                        parent.requestDisallowInterceptTouchEvent(false)
                        updateHueForPosition(event!!.x.toInt(), event.y.toInt())
                        colorPickerChangedListener?.onCircularColorPickerInteractionStopped()
                    }
                    SATURATION_TYPE_OF_CLICK -> {
                        typeOfClick = NONE_TYPE_OF_CLICK
                        parent.requestDisallowInterceptTouchEvent(false)
                        updateSaturationForPosition(event!!.y.toInt())
                        colorPickerChangedListener?.onCircularColorPickerInteractionStopped()
                    }
                }
            }
            MotionEvent.ACTION_DOWN -> {
                // first says whether the touch is within the outer radius, second whether it is
                // also within the disc.
                val clickWithinHueCircle = isClickWithinHueCircle(event!!.x, event.y)
                if (clickWithinHueCircle.first) {
                    // Keeps a scrolling parent from taking over the drag.
                    parent.requestDisallowInterceptTouchEvent(true)
                    colorPickerChangedListener?.onCircularColorPickerInteractionStarted()
                    if (clickWithinHueCircle.second) {
                        typeOfClick = SATURATION_TYPE_OF_CLICK
                        updateSaturationForPosition(event.y.toInt())
                    } else {
                        typeOfClick = HUE_TYPE_OF_CLICK
                        updateHueForPosition(event.x.toInt(), event.y.toInt())
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cachedBitmap?.recycle()
        // The recycled bitmap must be rebuilt if the view is attached again
        needsInitialDrawing = true
    }

    // The outer radius is half the smaller side of the content area; for 400x300 and 0.6 this
    // gives 150 and 90, with the midline at 90 + 30 = 120.
    private fun updateRadiusValues() {
        if (backgroundRect.width() > backgroundRect.height()) {
            hueCircleRadius = backgroundRect.height() / 2
            saturationCircleRadius = hueCircleRadius * formattedSaturationPercentage
        } else {
            hueCircleRadius = backgroundRect.width() / 2
            saturationCircleRadius = hueCircleRadius * formattedSaturationPercentage
        }
        distanceToCenterHueRing = saturationCircleRadius + (hueCircleRadius - saturationCircleRadius) / 2
        // The cached ring depends on these radii, so it must be redrawn.
        needsInitialDrawing = true
    }


    private fun updateHueForPosition(clickX: Int, clickY: Int) {
        val clickX = clickX.toFloat()
        val clickY = clickY.toFloat()
        var plusOrMinusX = 0.0
        var plusOrMinusY = 0.0

        // The angle comes from absolute offsets, so it lies in 0..90 degrees, and each axis sign
        // is restored by comparing the touch with the center. During a hue drag the touch may be
        // anywhere, even over the disc. A touch exactly at the center gives atan2(0, 0) = 0 and
        // lands at the right of the midline, hue 90.
        val adjacent = Math.abs(clickX - centerOfCircleX)
        val opposite = Math.abs(clickY - centerOfCircleY)
        val angle = atan2(opposite.toDouble(), adjacent.toDouble())
        if (clickY <= centerOfCircleY) {
            plusOrMinusY = centerOfCircleY - sin(angle) * distanceToCenterHueRing.toDouble()
        } else {
            plusOrMinusY = centerOfCircleY + sin(angle) * distanceToCenterHueRing.toDouble()
        }

        if (clickX >= centerOfCircleX) {
            plusOrMinusX = centerOfCircleX + cos(angle) * distanceToCenterHueRing.toDouble()
        } else {
            plusOrMinusX = centerOfCircleX - cos(angle) * distanceToCenterHueRing.toDouble()
        }

        // Rounded to whole pixels, so pointToHue works from the rounded point, not the raw touch.
        currentHuePoint!!.set(plusOrMinusX.roundToInt(), plusOrMinusY.roundToInt())
        onUpdateHueSelection()
        invalidate()
    }

    private fun onUpdateHueSelection() {
        // Hue is read back from the projected point in whole degrees; the disc's top color and
        // shader then follow it, and both pointers are retinted.
        hsvArray[0] = pointToHue(currentHuePoint!!.x, currentHuePoint!!.y)
        setSelectedColorGradient()
        buildSaturationShader()
        selectedColor = colorWithFullValue
        setPointerDrawablesTint()
        dispatchColorChanged(hsvArray[0], hsvArray[1], hsvArray[2], true)
    }

    private fun updateSaturationForPosition(clickY: Int) {
        // With a disc radius of 90 and range 0.75, the pointer stays within 67.5 px of the center;
        // the clamp truncates with toInt. The touch's x is ignored.
        val maxYSaturation = saturationCircleRadius * formattedSaturationRangePercentage

        var tempSaturationY = clickY
        if (tempSaturationY.toFloat() > centerOfCircleY + maxYSaturation) {
            tempSaturationY = (centerOfCircleY + maxYSaturation).toInt()
        } else if (tempSaturationY.toFloat() < centerOfCircleY - maxYSaturation) {
            tempSaturationY = (centerOfCircleY - maxYSaturation).toInt()
        }
        lastSaturationY = tempSaturationY
        updateSaturationSelection()
        invalidate()
    }

    private fun updateSaturationSelection() {
        // Hue is unchanged here, so only the saturation pointer is retinted and the disc shader is
        // not rebuilt.
        hsvArray[1] = pointToSaturation(lastSaturationY)
        selectedColor = colorWithFullValue
        setSaturationDrawableTint()
        dispatchColorChanged(hsvArray[0], hsvArray[1], hsvArray[2], true)
    }

    private fun dispatchColorChanged(hue: Float, saturation: Float, value: Float, fromUser: Boolean) {
        // fromUser is true for drags, and false for setColor and state restore.
        colorPickerChangedListener?.onColorChanged(this, hue, saturation, value, fromUser)
    }

    // Public entry that also moves both pointers; before layout, the position helpers return early
    // and onLayout places the pointers once the content area exists.
    fun setColor(hue: Float, saturation: Float, value: Float) {
        setColor(hue, saturation, value, true)
    }

    private fun setColor(hue: Float, saturation: Float, value: Float, updatePointers: Boolean) {
        hsvArray[0] = hue
        hsvArray[1] = saturation
        hsvArray[2] = value
        setSelectedColorGradient()
        buildSaturationShader()
        if (updatePointers) {
            updateHuePointerPosition()
            updateSaturationPointerPosition()
        }
        selectedColor = colorWithFullValue
        setPointerDrawablesTint()
        invalidate()
        // Listeners can tell this programmatic change from a drag by fromUser being false.
        dispatchColorChanged(hsvArray[0], hsvArray[1], hsvArray[2], false)
    }

    private fun setSelectedColorGradient() {
        // Only the top stop changes; callers follow with buildSaturationShader, which builds a new
        // gradient from this array.
        saturationColorGradient[0] = colorWithFullSaturation
    }

    // Value is forced to 1 because the picker shows no brightness; hsvArray[2] is stored and
    // reported but never drawn.
    private val colorWithFullValue: Int
        get() = Color.HSVToColor(floatArrayOf(hsvArray[0], hsvArray[1], 1.0f))

    // Pure hue at full saturation and value; top of the disc gradient and tint of the hue pointer.
    private val colorWithFullSaturation: Int
        get() = Color.HSVToColor(floatArrayOf(hsvArray[0], 1f, 1f))

    private fun updateHuePointerPosition() {
        // Returns early before layout, while center and radii are still zero.
        if (backgroundRect.width() == 0f || backgroundRect.height() == 0f) {
            return
        }
        currentHuePoint = hueToPoint(hsvArray[0])
    }

    private fun updateSaturationPointerPosition() {
        if (backgroundRect.width() == 0f || backgroundRect.height() == 0f) {
            return
        }
        lastSaturationY = saturationToY(hsvArray[1])
    }


    private fun buildCircles() {
        val hueCircleTemp = Path()
        // The ring is the outer circle minus the disc, so its hole stays transparent in the cached
        // bitmap; the member paths are reset first because addCircle appends.
        hueCircleTemp.addCircle(centerOfCircleX, centerOfCircleY, hueCircleRadius, Path.Direction.CW)
        saturationCircle.reset()
        hueColorCircle.reset()
        saturationCircle.addCircle(centerOfCircleX, centerOfCircleY, saturationCircleRadius, Path.Direction.CW)
        hueColorCircle.op(hueCircleTemp, saturationCircle, Path.Op.DIFFERENCE)
    }

    private fun buildHueShader() {
        // A sweep starts on the positive x axis and runs clockwise on screen; rotating by -90
        // degrees moves the start to the top. Cyan then sits at the top and red at the bottom,
        // matching pointToHue's 180 at the top and 0 at the bottom.
        val sweep = SweepGradient(centerOfCircleX, centerOfCircleY, GRAD_COLORS, POSITIONS)
        val matrix = Matrix()
        matrix.postRotate(-90f, centerOfCircleX, centerOfCircleY)
        sweep.setLocalMatrix(matrix)
        huePaint.shader = sweep
    }

    private fun buildSaturationShader() {
        // Spans the disc diameter, from the full-saturation hue at the top to white at the bottom,
        // matching pointToSaturation, where higher points mean more saturation.
        saturationPaint.shader = LinearGradient(centerOfCircleX, centerOfCircleY - saturationCircleRadius,
                centerOfCircleX, centerOfCircleY + saturationCircleRadius,
                saturationColorGradient,
                null,
                Shader.TileMode.CLAMP)
    }

    private fun onDrawHuePointer(canvas: Canvas) {
        if (huePointerDrawable != null) {

            // Centers the drawable on its point by offsetting half its size (shr 1 truncates, so
            // 51 gives 25), then clamps it to roughly the content area; the translation is undone
            // so later drawing is unaffected.
            val halfPointerWidth = huePointerWidth shr 1
            val halfPointerHeight = huePointerHeight shr 1

            val eventX = currentHuePoint!!.x - halfPointerWidth
            val eventY = currentHuePoint!!.y - halfPointerHeight

            val halfPointerWidthFloat = halfPointerWidth.toFloat()
            val pointerX = Math.max(backgroundRect.left - halfPointerWidthFloat, Math.min(eventX.toFloat(), backgroundRect.right - halfPointerWidthFloat))
            val pointerY = Math.max(backgroundRect.top - halfPointerWidthFloat, Math.min(eventY.toFloat(), backgroundRect.bottom - halfPointerHeight))

            canvas.translate(pointerX, pointerY)
            huePointerDrawable?.draw(canvas)
            canvas.translate(-pointerX, -pointerY)
        }
    }

    private fun onDrawSaturationPointer(canvas: Canvas) {
        if (saturationPointerDrawable != null) {

            val halfPointerWidth = saturationPointerWidth shr 1
            val halfPointerHeight = saturationPointerHeight shr 1

            // The saturation pointer stays on the vertical diameter, so only lastSaturationY moves
            // it.
            val eventX = centerOfCircleX - halfPointerWidth
            val eventY = lastSaturationY - halfPointerHeight
            val halfPointerWidthFloat = halfPointerWidth.toFloat()
            val pointerX = Math.max(backgroundRect.left - halfPointerWidthFloat, Math.min(eventX, backgroundRect.right - halfPointerWidthFloat))
            val pointerY = Math.max(backgroundRect.top - halfPointerWidthFloat, Math.min(eventY.toFloat(), backgroundRect.bottom - halfPointerHeight))

            canvas.translate(pointerX, pointerY)
            saturationPointerDrawable?.draw(canvas)
            canvas.translate(-pointerX, -pointerY)
        }
    }

    private fun setPointerDrawablesTint() {
        // MULTIPLY tints the drawables' own pixels: white areas take the tint color exactly.
        huePointerDrawable?.colorFilter = PorterDuffColorFilter(colorWithFullSaturation, PorterDuff.Mode.MULTIPLY)
        saturationPointerDrawable?.colorFilter = PorterDuffColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY)
    }

    private fun setSaturationDrawableTint() {
        saturationPointerDrawable?.colorFilter = PorterDuffColorFilter(selectedColor, PorterDuff.Mode.MULTIPLY)
    }

    private fun hueToPoint(hue: Float): Point {
        val hsvAngle = hue.toDouble()
        val radAngle: Double
        val xPos: Double
        val yPos: Double

        // Hue 0 maps to the bottom, 90 to the right, 180 to the top and 270 to the left. For hue
        // 300, radAngle is -30, yPos = -0.5d and xPos = -0.866d, so the point is left of and below
        // the center; pointToHue gets 30 degrees there and returns 270 + 30 = 300.
        if (hue >= 0 && hue <= 180) {
            radAngle = 90 - hsvAngle
            if (hue > 90) {
                yPos = distanceToCenterHueRing * sin(Math.toRadians(hsvAngle - 90))
                xPos = distanceToCenterHueRing * cos(Math.toRadians(radAngle))
            } else {
                yPos = distanceToCenterHueRing * -sin(Math.toRadians(radAngle))
                xPos = distanceToCenterHueRing * cos(Math.toRadians(radAngle))
            }
        } else {
            radAngle = 270 - hsvAngle
            if (hue > 270) {
                yPos = distanceToCenterHueRing * -sin(Math.toRadians(hsvAngle - 270))
                xPos = distanceToCenterHueRing * -cos(Math.toRadians(radAngle))
            } else {
                yPos = distanceToCenterHueRing * sin(Math.toRadians(radAngle))
                xPos = distanceToCenterHueRing * -cos(Math.toRadians(radAngle))
            }
        }
        // yPos is measured upward, so it is subtracted from the screen y, which grows downward;
        // both coordinates are truncated.
        return Point((centerOfCircleX + xPos).toInt(), (centerOfCircleY - yPos).toInt())
    }

    private fun pointToHue(huePointX: Int, huePointY: Int): Float {
        val clickX = huePointX.toFloat()
        val clickY = huePointY.toFloat()

        val adjacent = Math.abs(clickX - centerOfCircleX)
        val opposite = Math.abs(clickY - centerOfCircleY)
        val angleRad = atan2(opposite.toDouble(), adjacent.toDouble())
        val angleDegrees = Math.toDegrees(angleRad)
        // Rounding makes every returned hue a whole degree.
        val roundedAngle = angleDegrees.roundToInt()

        // Right of center, below gives 90 - a and above gives 90 + a; left of center, below gives
        // 270 + a and above gives 270 - a. 360 from the lower-left branch wraps to 0, so hues stay
        // in 0..359.
        val finalHsvValue = if (clickX >= centerOfCircleX) {
            if (clickY > centerOfCircleY) {
                90 - roundedAngle
            } else {
                90 + roundedAngle
            }
        } else {
            if (clickY >= centerOfCircleY) {
                val value = 270 + roundedAngle
                if (value == 360) 0 else value
            } else {
                270 - roundedAngle
            }
        }
        return finalHsvValue.toFloat()
    }

    private fun saturationToY(saturation: Float): Int {
        val maxYSaturation = saturationCircleRadius * formattedSaturationRangePercentage
        // Maps saturation 0..1 onto y from centerY + max up to centerY - max. With max 75, 0.7
        // gives a step of 1.5, a distance of 105 and 75 - 105 = -30, so the pointer sits 30 px
        // above the center.
        val singleDistanceItCanMove = maxYSaturation / 50f
        val distance = (100 * saturation) * singleDistanceItCanMove
        val valueWithoutOriginXAdded = (maxYSaturation - distance).roundToInt()
        return centerOfCircleY.roundToInt() + valueWithoutOriginXAdded
    }

    private fun pointToSaturation(saturationY: Int): Float {
        val maxYSaturation = saturationCircleRadius * formattedSaturationRangePercentage
        // Inverse of saturationToY: 30 px above center with max 75 gives 30 / 75 * 50 = 20, and
        // (20 + 50) / 100 = 0.7. The center maps to 0.5, and rounding gives steps of 0.01.
        val singleSaturationSlice = (centerOfCircleY - saturationY) / maxYSaturation * 50
        return ((singleSaturationSlice.roundToInt() + 50) / 100f)
    }

    private fun getDistanceBetweenPoints(pointOneX: Double, pointOneY: Double, pointTwoX: Double, pointTwoY: Double): Float {
        val distanceToCenter = abs(sqrt((pointOneX - pointTwoX).pow(2.0) + (pointOneY - pointTwoY).pow(2.0)))
        return distanceToCenter.toFloat()
    }

    private fun isClickWithinHueCircle(clickX: Float, clickY: Float): Pair<Boolean, Boolean> {
        val distanceToCenter = getDistanceBetweenPoints(centerOfCircleX.toDouble(), centerOfCircleY.toDouble(), clickX.toDouble(), clickY.toDouble())
        // Strict comparisons count a touch exactly on either edge as outside.
        return if (distanceToCenter < hueCircleRadius) {
            Pair(true, distanceToCenter < saturationCircleRadius)
        } else {
            Pair(false, false)
        }
    }

    fun setOnColorChangedListener(onColorPickerChangedListener: OnCircularColorPickerChangedListener) {
        // Replaces any earlier listener; only one is held.
        this.colorPickerChangedListener = onColorPickerChangedListener
    }

    fun setSaturationPercentage(percentage: Float) {
        var finalPercentage = percentage
        if (finalPercentage > 1) {
            finalPercentage = 1f
        } else if (finalPercentage < 0) {
            finalPercentage = 0f
        }
        formattedSaturationPercentage = finalPercentage

        // Recomputed here as well as in onLayout, so a change after layout takes effect;
        // requestLayout then resizes the pointers for the new ring thickness.
        saturationCircleRadius = formattedSaturationPercentage * hueCircleRadius
        distanceToCenterHueRing = saturationCircleRadius + (hueCircleRadius - saturationCircleRadius) / 2
        buildCircles()
        buildSaturationShader()
        updateHuePointerPosition()
        updateSaturationPointerPosition()
        needsInitialDrawing = true
        requestLayout()
        invalidate()
    }

    fun setSaturationRangePercentage(percentage: Float) {
        var finalPercentage = percentage
        if (finalPercentage > 1) {
            finalPercentage = 1f
        } else if (finalPercentage < 0) {
            finalPercentage = 0f
        }
        // Only stores the value; the new limit applies from the next drag or pointer update.
        formattedSaturationRangePercentage = finalPercentage
    }

    fun setHuePointerDrawable(huePointerDrawable: Drawable?) {
        // Pointer bounds are computed in onLayout, hence requestLayout; an identical drawable
        // skips it.
        if (this.huePointerDrawable != huePointerDrawable) {
            this.huePointerDrawable = huePointerDrawable
            requestLayout()
        }
    }

    fun setSaturationPointerDrawable(saturationPointerDrawable: Drawable?) {
        if (this.saturationPointerDrawable != saturationPointerDrawable) {
            this.saturationPointerDrawable = saturationPointerDrawable
            requestLayout()
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState: Parcelable? = super.onSaveInstanceState()
        // Returns null when the base state is null, so the color is not saved then.
        return superState?.let {
            val state = SavedState(superState)
            state.hue = hsvArray[0]
            state.saturation = hsvArray[1]
            state.value = hsvArray[2]
            state
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)
        // Goes through setColor, so the pointers move and the listener hears fromUser false.
        setColor(state.hue, state.saturation, state.value, true)
    }

    // Carries hue, saturation and value across recreation on top of the base view state.
    private class SavedState : BaseSavedState {

        internal var hue = 0f
        internal var saturation = 0f
        internal var value = 0f

        constructor(superState: Parcelable) : super(superState)

        /**
         * Reads the floats in the order writeToParcel writes them; the two must stay in step.
         */
        private constructor(parcel: Parcel) : super(parcel) {
            hue = parcel.readFloat()
            saturation = parcel.readFloat()
            value = parcel.readFloat()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeFloat(hue)
            out.writeFloat(saturation)
            out.writeFloat(value)
        }

        companion object {

            /**
             * JvmField exposes CREATOR as a static field, which Parcelable needs to rebuild the
             * state.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcelIn: Parcel): SavedState {
                    return SavedState(parcelIn)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    // onColorChanged fires on every drag step and on setColor; the started and stopped callbacks
    // bracket a gesture that began inside the ring or disc.
    interface OnCircularColorPickerChangedListener {
        fun onColorChanged(picker: CircularHSColorPicker, hue: Float, saturation: Float, value: Float, fromUser: Boolean)

        fun onCircularColorPickerInteractionStarted()

        fun onCircularColorPickerInteractionStopped()
    }

    companion object {

        /**
         * Need only be distinct, since they are compared only against typeOfClick.
         */
        const val HUE_TYPE_OF_CLICK = 2
        const val SATURATION_TYPE_OF_CLICK = 3
        const val NONE_TYPE_OF_CLICK = 1
    }
}
