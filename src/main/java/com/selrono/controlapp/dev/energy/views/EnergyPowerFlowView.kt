/*
 * Draws a square view with animated power-flow tracks between four edge positions, and sends
 * glowing particles along them. onSizeChanged builds one Track for each supported
 * origin/destination pair, using a straight line and a bent path that is mirrored or rotated about
 * the centre. setFrequency finds a track by its pair; that frequency fades the track in or out and
 * sets how often particles spawn. onDraw paints every track first and then every particle, so
 * particles sit above all tracks. Tracks are rebuilt with zero frequency whenever the size
 * changes.
 */
package com.selrono.controlapp.dev.energy.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Color.TRANSPARENT
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.graphics.Shader.TileMode.CLAMP
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.selrono.controlapp.dev.energy.views.EnergyPowerFlowView.Position.BOTTOM
import com.selrono.controlapp.dev.energy.views.EnergyPowerFlowView.Position.LEFT
import com.selrono.controlapp.dev.energy.views.EnergyPowerFlowView.Position.RIGHT
import com.selrono.controlapp.dev.energy.views.EnergyPowerFlowView.Position.TOP

@Suppress("MagicNumber")
class EnergyPowerFlowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * ARGB colour at the origin edge of each track, fading to transparent at the centre.
     */
    private var trackColor = 0xFF313234.toInt()
    /**
     * Particle colour for each origin; tracks whose origin has no entry use white particles.
     */
    private val colors = hashMapOf<Position, Int>()

    /**
     * Milliseconds between spawns, mapped linearly from frequency: 1 gives 250, 0 gives 2500.
     */
    private var minParticleInterval = 250
    private var maxParticleInterval = 2500
    /**
     * Milliseconds a particle takes to cover its whole path.
     */
    private var particleTransitDuration = 3500L

    private val tracks = mutableListOf<Track>()
    private val gradients = hashMapOf<Position, LinearGradient>()
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = toDp(3)
        strokeCap = Paint.Cap.ROUND
    }
    private val particlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    /**
     * Posted so the lookup and update run on the view's handler thread; a pair with no matching
     * track is ignored.
     */
    fun setFrequency(frequency: Float, origin: Position, destination: Position) {
        post {
            val track = tracks.find { it.origin == origin && it.destination == destination }
            track?.frequency = frequency
            invalidate()
        }
    }

    /**
     * Read at draw time, so the new colour shows on the next redraw.
     */
    fun setSourceColorRes(position: Position, @ColorRes color: Int) {
        colors[position] = ContextCompat.getColor(context, color)
    }

    /**
     * Forces a square: the height spec is ignored and both sides take the width.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(size, size)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Old tracks are cancelled first so their spawn callbacks and particle animators stop
        // before the list is replaced.
        tracks.forEach { it.cancel() }
        tracks.clear()

        val trackBounds = RectF(0f, 0f, width.toFloat(), height.toFloat()).apply {
            // The 2dp inset keeps the 3dp round stroke from being clipped at the view edges.
            inset(toDp(2), toDp(2))
        }

        val centerX = trackBounds.centerX()
        val centerY = trackBounds.centerY()

        val left = trackBounds.left
        val top = trackBounds.top
        val right = trackBounds.right
        val bottom = trackBounds.bottom

        // These shadow the view's width and height with the inset rectangle's size.
        val width = trackBounds.width()
        val height = trackBounds.height()

        gradients[LEFT] = LinearGradient(left, centerY, centerX, centerY, trackColor, TRANSPARENT, CLAMP)
        gradients[BOTTOM] = LinearGradient(centerX, bottom, centerX, centerY, trackColor, TRANSPARENT, CLAMP)
        gradients[RIGHT] = LinearGradient(right, centerY, centerX, centerY, trackColor, TRANSPARENT, CLAMP)

        // One matrix is reset and reused for every derived path.
        val matrix = Matrix()
        val straightPath = Path().apply {
            moveTo(left, centerY)
            lineTo(right, centerY)
        }
        tracks += Track(straightPath, LEFT, RIGHT)

        // Runs right from the left edge to x = width/8, curves through the centre point, then runs
        // straight up to the top edge.
        val bentPath = Path().apply {
            moveTo(left, centerY)
            lineTo(width / 8f, centerY)
            quadTo(centerX, centerY, centerX, height / 8f)
            lineTo(centerX, top)
        }

        tracks += Track(bentPath, LEFT, TOP)

        // Flipping vertically about the centre moves the top end to the bottom, giving LEFT to
        // BOTTOM.
        val reflectedPath = Path(bentPath)
        matrix.reset()
        matrix.setScale(1f, -1f, centerX, centerY)
        reflectedPath.transform(matrix)

        tracks += Track(reflectedPath, LEFT, BOTTOM)

        // Despite its name, this path runs from the bottom edge up to the top edge.
        val downPath = Path().apply {
            moveTo(centerX, bottom)
            lineTo(centerX, top)
        }
        tracks += Track(downPath, BOTTOM, TOP)

        // A 270 degree rotation about the centre maps the left start to the bottom and the top end
        // to the left.
        val rightBentPath = Path(bentPath).apply {
            matrix.reset()
            matrix.setRotate(270f, centerX, centerY)
            transform(matrix)
        }
        tracks += Track(rightBentPath, BOTTOM, LEFT)

        // Mirroring horizontally turns the bottom-to-left curve into bottom-to-right.
        val rightReflectedPath = Path(rightBentPath).apply {
            matrix.reset()
            matrix.setScale(-1f, 1f, centerX, centerY)
            transform(matrix)
        }
        tracks += Track(rightReflectedPath, BOTTOM, RIGHT)

        val leftPath = Path().apply {
            moveTo(right, centerY)
            lineTo(left, centerY)
        }
        tracks += Track(leftPath, RIGHT, LEFT)

        // A 180 degree rotation maps left to right and top to bottom.
        val topLeftPath = Path(bentPath).apply {
            matrix.reset()
            matrix.setRotate(180f, centerX, centerY)
            transform(matrix)
        }
        tracks += Track(topLeftPath, RIGHT, BOTTOM)

        // A horizontal mirror keeps the top end and moves the start to the right edge.
        val topPath = Path(bentPath).apply {
            matrix.reset()
            matrix.setScale(-1f, 1f, centerX, centerY)
            transform(matrix)
        }
        tracks += Track(topPath, RIGHT, TOP)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only restarts spawning on tracks with a positive frequency; particles cancelled on
        // detach stay stopped.
        tracks.forEach { it.resume() }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        tracks.forEach { it.cancel() }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.run {
            // Two passes, so no track is painted over another track's particles.
            tracks.forEach { track -> track.drawTrack(this) }
            tracks.forEach { track -> track.drawParticles(this) }
        }
    }

    /**
     * Converts dp to pixels as a float.
     */
    private fun toDp(dp: Int) = dp * context.resources.displayMetrics.density

    private inner class Track(
        val path: Path,
        // Defines where the path starts and ends
        val origin: Position,
        val destination: Position
    ) {

        /**
         * The length is measured once, so the path must not change after the track is built.
         */
        private val pathMeasure = PathMeasure(path, false)
        private val length = pathMeasure.length

        /**
         * Reused buffers for getPosTan, so drawing allocates nothing per particle.
         */
        private val position = FloatArray(2)
        private val tangent = FloatArray(2)

        /**
         * Track opacity from 0 to 1, animated toward 1 when active and 0 when idle.
         */
        var alpha = 0f

        /**
         * Spawning is posted only on the change from inactive to active, so repeated positive
         * values never start a second loop. Zero stops new spawns, while particles already in
         * flight finish their trip.
         */
        var frequency = 0f
            set(value) {
                if (field == value) return
                val wasActive = field > 0f

                field = value
                alphaAnimator.cancel()
                val targetAlpha = if (value > 0) 1f else 0f
                if (alpha != targetAlpha) {
                    alphaAnimator.setFloatValues(alpha, targetAlpha)
                    alphaAnimator.start()
                }
                if (!wasActive && value > 0f) {
                    post(particleCreator)
                } else if (value == 0f) {
                    removeCallbacks(particleCreator)
                }
            }

        /**
         * Finished particles are pruned only when the next particle spawns.
         */
        val activeParticles = mutableListOf<Particle>()

        private val alphaAnimator = ValueAnimator().apply {
            addUpdateListener {
                alpha = it.animatedValue as Float

                postInvalidateOnAnimation()
            }
            duration = 500
            interpolator = LinearInterpolator()
        }

        private fun removeInactiveParticles() {
            // Removing through the iterator avoids a concurrent modification while scanning.
            with(activeParticles.iterator()) {
                while (hasNext()) {
                    if (!next().isMoving) {
                        remove()
                    }
                }
            }
        }

        /**
         * Example: frequency 0.6 gives percent 0.4, and 250 + 0.4 × 2250 = 1150 ms.
         */
        internal fun getInterval(): Long {
            val range = maxParticleInterval - minParticleInterval
            val percent = 1 - frequency
            return (minParticleInterval + (percent * range)).toLong()
        }

        /**
         * Reposts itself after each spawn, using the interval for the current frequency, until its
         * callbacks are removed.
         */
        private val particleCreator = object : Runnable {
            override fun run() {
                // Cleanup inactive particles before adding new particles
                removeInactiveParticles()
                activeParticles += Particle()

                postDelayed(this, getInterval())
            }
        }

        fun cancel() {
            removeCallbacks(particleCreator)
            // Cancelled particles stop reporting isMoving, so they are no longer drawn and are
            // pruned on the next spawn.
            activeParticles.forEach { it.cancel() }
        }

        fun resume() {
            removeCallbacks(particleCreator)
            if (frequency > 0f) post(particleCreator)
        }

        fun drawTrack(canvas: Canvas) {
            // The shader is chosen by origin, so each track is brightest at its starting edge.
            trackPaint.shader = gradients[origin]
            trackPaint.alpha = (alpha * 255).toInt()
            canvas.drawPath(path, trackPaint)
        }

        fun drawParticles(canvas: Canvas) {
            activeParticles.forEach { particle ->
                if (particle.isMoving) {
                    // Converts the particle's fraction of the trip into a distance along the path,
                    // then translates so the particle draws around the local origin.
                    pathMeasure.getPosTan(particle.percent * length, position, tangent)
                    val x = position[0]
                    val y = position[1]
                    canvas.save()
                    canvas.translate(x, y)
                    particle.draw(canvas, colors[origin] ?: Color.WHITE)
                    canvas.restore()
                }
            }
        }
    }

    private inner class Particle {
        /**
         * Radius grows from 2dp to 4dp over the trip; at percent 0.5 it is 3dp.
         */
        val minParticleSize = toDp(2)
        val maxParticleSize = toDp(4)

        var percent = 0f

        private val movementAnimator = ValueAnimator().apply {
            addUpdateListener {
                percent = it.animatedValue as Float

                postInvalidateOnAnimation()
            }
            // Linear progress from 0 to 1 over particleTransitDuration; starting it in init makes
            // each particle move from creation.
            setFloatValues(0f, 1f)
            duration = particleTransitDuration
            interpolator = LinearInterpolator()
        }

        init {
            movementAnimator.start()
        }

        /**
         * isStarted also covers a start delay; both flags are false once the animator ends or is
         * cancelled.
         */
        val isMoving get() = movementAnimator.isStarted || movementAnimator.isRunning

        fun draw(canvas: Canvas, color: Int) = canvas.run {
            val scale = 0.1f
            val size = minParticleSize + (maxParticleSize - minParticleSize) * percent
            // Fades out over the last tenth of the trip: at percent 0.95, alpha is 0.05 / 0.1 =
            // 0.5.
            val alpha = if (percent >= 0.9) ((1f - percent) / scale) else 1f

            particlePaint.apply {
                setColor(color)
                setAlpha((alpha * 255).toInt())
                // The glow radius is 1.5 times the particle radius, in the particle's own colour.
                setShadowLayer(size * 1.5f, 0f, 0f, color)
            }

            drawCircle(0f, 0f, size, particlePaint)
        }

        fun cancel() {
            movementAnimator.cancel()
        }
    }

    enum class Position {
        LEFT, TOP, RIGHT, BOTTOM
    }
}
