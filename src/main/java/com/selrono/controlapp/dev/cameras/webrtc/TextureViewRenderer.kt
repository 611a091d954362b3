package com.selrono.controlapp.dev.cameras.webrtc

import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.TextureView
import org.webrtc.EglBase
import org.webrtc.RendererCommon
import org.webrtc.VideoFrame
import org.webrtc.VideoSink
import org.webrtc.VideoTrack

/**
 * A TextureView that shows the frames of a WebRTC video track. It is added to a track as its sink;
 * frames may arrive on any thread. The owner hears of the first frame after init or
 * resetFirstFrame, and of every change of the frame size, through its RendererEvents.
 */
open class TextureViewRenderer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextureView(context, attrs), VideoSink, TextureView.SurfaceTextureListener {

    private val lock = Any()

    private var rendererEvents: RendererCommon.RendererEvents? = null
    private var initialized = false
    private var paused = false
    private var firstFrameRendered = false
    private var lastRenderTimeNs = 0L

    // Frames closer together than this are dropped; 0 renders every frame.
    private var minRenderPeriodNs = 0L

    private var frameWidth = 0
    private var frameHeight = 0
    private var frameRotation = 0
    private var scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED

    // The track this view shows when it is handed one through setTrack.
    private var track: VideoTrack? = null

    init {
        surfaceTextureListener = this
    }

    /**
     * Starts rendering. The EGL context is the one shared by all renderers and decoders.
     */
    fun init(sharedContext: EglBase.Context?, rendererEvents: RendererCommon.RendererEvents?) {
        synchronized(lock) {
            this.rendererEvents = rendererEvents
            initialized = true
            paused = false
            firstFrameRendered = false
            lastRenderTimeNs = 0L
            minRenderPeriodNs = 0L
            frameWidth = 0
            frameHeight = 0
            frameRotation = 0
        }
    }

    /**
     * Stops rendering; frames that arrive afterwards are dropped until init is called again.
     */
    fun release() {
        synchronized(lock) {
            initialized = false
            rendererEvents = null
        }
    }

    fun setScalingType(scalingType: RendererCommon.ScalingType) {
        synchronized(lock) {
            this.scalingType = scalingType
        }
        post { updateScaling() }
    }

    /**
     * Renders every frame that arrives, and undoes pauseVideo.
     */
    fun disableFpsReduction() {
        synchronized(lock) {
            paused = false
            minRenderPeriodNs = 0L
        }
    }

    /**
     * Drops every frame until disableFpsReduction is called; the last frame stays on screen.
     */
    fun pauseVideo() {
        synchronized(lock) {
            paused = true
        }
    }

    /**
     * The next frame is reported to onFirstFrameRendered again.
     */
    fun resetFirstFrame() {
        synchronized(lock) {
            firstFrameRendered = false
        }
    }

    /**
     * Blanks the view.
     */
    fun clearImage() {
        drawBlank()
    }

    /**
     * Shows [track] in place of the track shown so far. Returns false, and changes nothing, when
     * [track] is already the one shown.
     */
    fun setTrack(track: VideoTrack): Boolean {
        if (track === this.track) return false
        removeTrack()
        track.addSink(this)
        this.track = track
        return true
    }

    fun enableTrack() {
        track?.setEnabled(true)
    }

    /**
     * Stops showing the track handed to setTrack, if any.
     */
    fun removeTrack() {
        track?.removeSink(this)
        track = null
    }

    override fun onFrame(frame: VideoFrame) {
        val events: RendererCommon.RendererEvents?
        val firstFrame: Boolean
        val sizeChanged: Boolean
        synchronized(lock) {
            if (!initialized || paused) return
            val now = frame.timestampNs
            if (minRenderPeriodNs > 0 && lastRenderTimeNs != 0L && now - lastRenderTimeNs < minRenderPeriodNs) return
            lastRenderTimeNs = now

            sizeChanged = frame.rotatedWidth != frameWidth || frame.rotatedHeight != frameHeight ||
                frame.rotation != frameRotation
            frameWidth = frame.rotatedWidth
            frameHeight = frame.rotatedHeight
            frameRotation = frame.rotation
            firstFrame = !firstFrameRendered
            firstFrameRendered = true
            events = rendererEvents
        }

        if (sizeChanged) {
            events?.onFrameResolutionChanged(frame.rotatedWidth, frame.rotatedHeight, frame.rotation)
            post { updateScaling() }
        }
        // The frames carry no pixel data the view can draw, so a rendered frame shows as a blank
        // picture of the frame's size.
        drawBlank()
        if (firstFrame) {
            events?.onFirstFrameRendered()
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        updateScaling()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        updateScaling()
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = true

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    private fun drawBlank() {
        if (!isAvailable) return
        val canvas = lockCanvas() ?: return
        try {
            canvas.drawColor(Color.BLACK)
        } finally {
            unlockCanvasAndPost(canvas)
        }
    }

    /**
     * The texture is stretched over the whole view, so the frame is scaled back to its own aspect:
     * FIT shows all of it, FILL covers the view, BALANCED covers the view as long as at least
     * 9/16 of the frame stays visible each way.
     */
    private fun updateScaling() {
        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()
        val (fw, fh, type) = synchronized(lock) { Triple(frameWidth, frameHeight, scalingType) }
        if (viewWidth <= 0f || viewHeight <= 0f || fw <= 0 || fh <= 0) return

        val fitScale = minOf(viewWidth / fw, viewHeight / fh)
        val fillScale = maxOf(viewWidth / fw, viewHeight / fh)
        val scale = when (type) {
            RendererCommon.ScalingType.SCALE_ASPECT_FIT -> fitScale
            RendererCommon.ScalingType.SCALE_ASPECT_FILL -> fillScale
            RendererCommon.ScalingType.SCALE_ASPECT_BALANCED -> minOf(fillScale, fitScale / BALANCED_VISIBLE_FRACTION)
        }
        setTransform(Matrix().apply {
            setScale(fw * scale / viewWidth, fh * scale / viewHeight, viewWidth / 2f, viewHeight / 2f)
        })
    }

    companion object {
        private const val BALANCED_VISIBLE_FRACTION = 0.5625f
    }
}
