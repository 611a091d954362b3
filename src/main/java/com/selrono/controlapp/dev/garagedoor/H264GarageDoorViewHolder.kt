/*
 * Shows a live camera feed inside a garage door list row by playing a WebRTC video track through a
 * TextureViewRenderer. Binding an item with a new camera starts that camera's stream and
 * subscribes for its video track, which is attached to the renderer once it arrives. The track is
 * switched on and off by the lifecycle callbacks and by the view model's videoTracksEnabled state.
 * A long press shows or hides a stats overlay fed by its own subscription. Recycling stops the
 * stream and disposes both subscriptions, and destroying also clears and releases the renderer.
 */
package com.selrono.controlapp.dev.garagedoor

import com.selrono.controlapp.dev.securitycameras.OnCameraFeedClickListener
import android.util.Log
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Lifecycle

import com.selrono.controlapp.R
import com.selrono.controlapp.dev.cameras.webrtc.EglBaseFactory
import com.selrono.controlapp.dev.cameras.webrtc.TextureViewRenderer
import com.selrono.core.data.SavantEntities
import com.selrono.style.text.SavantFontTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.webrtc.RendererCommon
import org.webrtc.VideoTrack

class H264GarageDoorViewHolder(itemView: View,
                               private val viewModel: GarageDoorViewModel,
                               listener: OnCameraFeedClickListener)
    : GarageDoorViewHolder(itemView, viewModel) {

    /**
     * Holds the track now feeding the renderer, so it can be enabled or disabled and so its sink
     * can be removed before a new track replaces it.
     */
    private var videoTrack: VideoTrack? = null
    private var videoTrackDisposable: Disposable? = null
    private var statsDisposable: Disposable? = null

    companion object {
        val TAG: String = H264GarageDoorViewHolder::class.java.simpleName
    }

    /**
     * The renderer is set up once per holder here, while camera streams are started and stopped
     * per bind.
     */
    init {
        itemView.setOnClickListener {
            boundItem?.load?.cameraEntity?.let { camera -> listener.onCameraFeedClicked(camera) }
        }
        itemView.setOnLongClickListener {
            toggleStatsVisibility()
            true
        }
        setupStreamView()

        // Subscribes for the holder's whole life and only toggles the current track, so a change
        // of this flag never starts or stops a stream.
        viewModel.selectSubscribe(GarageDoorViewState::videoTracksEnabled) { enabled ->
            if (enabled) {
                enableVideoTrack()
            } else {
                disableVideoTrack()
            }
        }
    }

    override fun onBind(item: GarageDoorListItem) {
        super.onBind(item)
        // Hiding the container leaves any running stream and subscription in place.
        if (!item.showCamera) {
            containerView.findViewById<ConstraintLayout>(R.id.cameraViewContainer).visibility = View.GONE
        } else {
            // A new stream starts only when the new item has a camera and its ID differs from the
            // one in boundItem; otherwise the container is only made visible again.
            if (boundItem?.load?.cameraEntity?.cameraID != item.load.cameraEntity?.cameraID && item.load.cameraEntity != null) {
                containerView.findViewById<ConstraintLayout>(R.id.cameraViewContainer).visibility = View.VISIBLE
                bindCamera(item.load.cameraEntity)
            } else containerView.findViewById<ConstraintLayout>(R.id.cameraViewContainer).visibility = View.VISIBLE
        }
    }

    override fun onStart() {
        enableVideoTrack()
        // Force the full framerate.
        containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView).disableFpsReduction()
    }

    override fun onStop() {
        containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView).pauseVideo()
        disableVideoTrack()
    }

    override fun onRecycle() {
        cleanupCameraStream()
    }

    override fun onDestroy() {
        destroyCameraStream()
    }

    // Private / Helper Functions
    private fun bindCamera(cameraEntity: SavantEntities.CameraEntity) {
        // Stops the stream of the camera still held in boundItem and drops the old track
        // subscription before the new camera's stream is started.
        cleanupCameraStream()
        containerView.findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()
        viewModel.streamModel.startWebRTCStream(cameraEntity, false)
        videoTrackDisposable = viewModel.streamModel.observeWebRTCVideoTrack(cameraEntity, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Removing the renderer from the previous track before adding it to the new
                    // one means only the latest emitted track draws into the view.
                    videoTrack?.removeSink(containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView))
                    it.addSink(containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView))
                    videoTrack = it
                    // Enable the videoTrack if it became available after onStart
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        enableVideoTrack()
                    }
                }, {
                    Log.e(TAG, "Could not retrieve video track from media stream.", it)
                })
    }

    private fun observeStats(cameraEntity: SavantEntities.CameraEntity) {
        // Disposing first leaves only one stats subscription writing to the text view.
        statsDisposable?.dispose()
        statsDisposable = viewModel.streamModel.observeVideoStats(cameraEntity, false)
                .subscribeOn(Schedulers.io())
                .map { stats -> stats.toString() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { stats ->
                    containerView.findViewById<SavantFontTextView>(R.id.videoStatsTextView).text = stats
                }
    }

    private fun setupStreamView() {
        val eglBase = EglBaseFactory.getEglBase()
        // Uses the EGL context from EglBaseFactory for every renderer instead of creating one per
        // row.
        containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView).init(eglBase.eglBaseContext, object : RendererCommon.RendererEvents {
            override fun onFirstFrameRendered() {
                // The renderer reports events off the UI thread, so post moves the log and the
                // progress bar hide onto it.
                itemView.post {
                    Log.d(TAG, "First frame rendered for ${adapterPosition}")
                    containerView.findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
                }
            }

            override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
                Log.d(TAG, "Frame resolution changed: ${videoWidth.toString()} : ${videoHeight.toString()}")
            }
        })

        containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView).setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
    }

    // Enable and disable videoTrack
    private fun enableVideoTrack() {
        // WebRTC throws IllegalStateException when the native track is already disposed, so a
        // stale track is logged and ignored instead of crashing.
        try {
            videoTrack?.setEnabled(true)
        } catch (e: IllegalStateException) {
            Log.d(TAG, "Could not enable videoTrack.")
        }
    }

    private fun disableVideoTrack() {
        try {
            videoTrack?.setEnabled(false)
        } catch (e: IllegalStateException) {
            Log.d(TAG, "Could not disable videoTrack.")
        }
    }

    /**
     * Order matters: the stream is stopped and the track subscription disposed before the sink is
     * removed, so no late track can reattach to the renderer afterwards.
     */
    private fun cleanupCameraStream() {
        boundItem?.load?.cameraEntity?.let {
            viewModel.streamModel.stopWebRTCStream(it, false)
        }
        containerView.findViewById<SavantFontTextView>(R.id.videoStatsTextView).visibility = View.GONE
        containerView.findViewById<SavantFontTextView>(R.id.videoStatsTextView).text = ""
        videoTrackDisposable?.dispose()
        videoTrackDisposable = null
        videoTrack?.removeSink(containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView))
        // Resets the renderer's first frame state for the next stream on this renderer, whose
        // first frame hides the progress bar again.
        containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView).resetFirstFrame()
        statsDisposable?.dispose()
        statsDisposable = null
    }

    /**
     * Does the same cleanup as recycling, then clears and releases the renderer, after which it
     * can't be used until init runs again.
     */
    private fun destroyCameraStream() {
        cleanupCameraStream()
        videoTrack?.removeSink(containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView))
        containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView).clearImage()
        containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView).release()
    }

    private fun toggleStatsVisibility() {
        val videoStatsTextView = containerView.findViewById<SavantFontTextView>(R.id.videoStatsTextView)
        // Flips the overlay: GONE becomes VISIBLE and any other state becomes GONE, so an overlay
        // that starts GONE is shown on the first long press.
        videoStatsTextView.visibility = if (videoStatsTextView.visibility == View.GONE) View.VISIBLE else View.GONE
        if (videoStatsTextView.visibility != View.GONE) {
            // Stats are only fetched while the overlay is shown, starting from the bound item's
            // camera; nothing happens if it has none.
            boundItem?.load?.cameraEntity?.let { observeStats(it) }
        } else {
            statsDisposable?.dispose()
            videoStatsTextView.text = ""
        }
    }
}
