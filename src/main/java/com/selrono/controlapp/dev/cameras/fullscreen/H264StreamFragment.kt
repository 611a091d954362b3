/*
 * Shows a camera's WebRTC video full screen in cameraStreamView, which this code also treats as a
 * TextureViewRenderer. createCameraStream starts the stream through the view model's stream model
 * and subscribes to its video track on the main thread, routing each track into the view. Renderer
 * callbacks hide the progress bar on the first frame, and on each frame size change they set the
 * view's constraint ratio and only then make it visible. The videoTrack field keeps the current
 * track so a later track can replace it and destroyCameraStream can detach it. A long press
 * toggles the stats text, which the onCreate subscription fills.
 */
package com.selrono.controlapp.dev.cameras.fullscreen

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Lifecycle
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.cameras.webrtc.EglBaseFactory
import com.selrono.controlapp.dev.cameras.webrtc.TextureViewRenderer
import com.selrono.style.text.SavantFontTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.webrtc.RendererCommon
import org.webrtc.VideoTrack

class H264StreamFragment : CameraStreamFragment() {

    companion object {
        private val TAG: String = H264StreamFragment::class.java.simpleName
    }

    private var videoTrackDisposable: Disposable? = null
    private var videoTrack: VideoTrack? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback calls requireView, which throws IllegalStateException if stats arrive while
        // the fragment has no view.
        viewModel.selectSubscribe(CameraFullScreenViewState::cameraStreamStats) { stats ->
            requireView().findViewById<SavantFontTextView>(R.id.videoStatsTextView).text = stats
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_camera_h264_stream, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returning true marks the long press as consumed.
        requireView().findViewById<PinchToZoomTextureView>(R.id.cameraStreamView).setOnLongClickListener {
            toggleStatsVisibility()
            return@setOnLongClickListener true
        }
    }

    override fun createCameraStream() {
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()
        // The view stays hidden until onFrameResolutionChanged has set its aspect ratio, so frames
        // never show at the layout's earlier proportions.
        requireView().findViewById<PinchToZoomTextureView>(R.id.cameraStreamView).visibility = View.GONE

        // Start the web rtc stream
        viewModel.streamModel.startWebRTCStream(cameraArgs.entity, false)

        // Observer for video track stream
        videoTrackDisposable = viewModel.streamModel.observeWebRTCVideoTrack(cameraArgs.entity, false)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Re-init our renderer if we're going from one track to another.
                videoTrack?.removeSink(requireView().findViewById<PinchToZoomTextureView>(R.id.cameraStreamView))
                // The sink is attached before the field is updated, so videoTrack always names the
                // track feeding the view, which destroyCameraStream needs to detach it.
                it.addSink(requireView().findViewById<PinchToZoomTextureView>(R.id.cameraStreamView))
                videoTrack = it

                // Only enable the video track if we're currently visible.
                if(lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    enableVideoTrack()
                }
            }, {
                // A failure is only logged; the progress bar stays shown and the view stays GONE.
                Log.e(TAG, "Could not retrieve video track from media stream.", it)
            })

        // Renderer stuff
        requireView().findViewById<TextureViewRenderer>(R.id.cameraStreamView).apply {
            init(EglBaseFactory.getEglBase().eglBaseContext, object : RendererCommon.RendererEvents {
                override fun onFirstFrameRendered() {
                    // Renderer callbacks are posted to the view's thread, and the null-safe view
                    // skips the update once the fragment's view is gone.
                    view?.post {
                        Log.d(TAG, "First frame rendered")
                        requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
                    }
                }

                override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
                    Log.d(TAG, "Frame resolution changed: $videoWidth : $videoHeight")
                    view?.post {
                        // Update the aspect ratio of our renderer container based on the
                        // frame resolution that WebRTC is reporting.
                        requireView().findViewById<PinchToZoomTextureView>(R.id.cameraStreamView).let {
                            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                            // For example, a 1920 by 1080 frame gives "1920:1080", so
                            // ConstraintLayout sizes the view to 16:9.
                            layoutParams.dimensionRatio = "$videoWidth:$videoHeight"

                            // Assigning layoutParams again requests a new layout, so the changed
                            // ratio takes effect.
                            requireView().findViewById<PinchToZoomTextureView>(R.id.cameraStreamView).layoutParams = layoutParams

                            // Now that the layout has been updated, set the stream to visible.
                            requireView().findViewById<PinchToZoomTextureView>(R.id.cameraStreamView).visibility = View.VISIBLE
                        }
                    }
                }
            })
            // Aspect fit scales frames to fit inside the view without cropping.
            setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        }
    }

    override fun resumeCameraStream() {
        requireView().findViewById<PinchToZoomTextureView>(R.id.cameraStreamView).disableFpsReduction()
    }

    override fun pauseCameraStream() {
        requireView().findViewById<PinchToZoomTextureView>(R.id.cameraStreamView).pauseVideo()
    }

    override fun destroyCameraStream() {
        // The subscription is disposed before the sink is removed, so no later track emission can
        // reattach the view after it is released.
        viewModel.streamModel.stopWebRTCStream(cameraArgs.entity, true)
        videoTrackDisposable?.dispose()
        videoTrack?.removeSink(requireView().findViewById<PinchToZoomTextureView>(R.id.cameraStreamView))
        requireView().findViewById<PinchToZoomTextureView>(R.id.cameraStreamView).release()
    }

    //region Helpers
    private fun enableVideoTrack() {
        // WebRTC throws IllegalStateException from setEnabled once the native track has been
        // disposed, so that case is only logged.
        try {
            videoTrack?.setEnabled(true)
        } catch (e: IllegalStateException) {
            Log.d(TAG, "Could not enable videoTrack.")
        }
    }

    private fun toggleStatsVisibility() {
        // The visibility flips first, and the new value picks the stats action: GONE becomes
        // VISIBLE and starts stats, VISIBLE becomes GONE and stops them.
        requireView().findViewById<SavantFontTextView>(R.id.videoStatsTextView).visibility =
            if(requireView().findViewById<SavantFontTextView>(R.id.videoStatsTextView).visibility == View.GONE) View.VISIBLE else View.GONE

        if (requireView().findViewById<SavantFontTextView>(R.id.videoStatsTextView).visibility == View.GONE) {
            viewModel.stopVideoStreamStats()
        } else {
            viewModel.startVideoStreamStats()
        }
    }
    //endregion
}
