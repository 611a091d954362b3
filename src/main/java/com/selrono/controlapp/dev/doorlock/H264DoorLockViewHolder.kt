/*
 * Shows a door lock row that can carry a live WebRTC camera feed, drawn into a TextureViewRenderer
 * that is set up once when the holder is created. When a row with a different camera is bound, the
 * holder stops the old stream, starts one for the new camera through viewModel.streamModel and
 * attaches each emitted video track to the renderer. Lifecycle callbacks and the view model's
 * videoTracksEnabled flag turn that track on and off without tearing it down. A long press shows
 * or hides a stats overlay fed by its own subscription. Recycling stops the stream and drops both
 * subscriptions, and destroying releases the renderer.
 */
package com.selrono.controlapp.dev.doorlock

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

/**
 * Taps are passed to listener with the bound camera entity, while deviceLinkedListener is handed
 * to the base holder.
 */
class H264DoorLockViewHolder(itemView: View,
                             private val viewModel: DoorLockViewModel,
                             listener: OnCameraFeedClickListener,
                             deviceLinkedListener: OnDeviceLinkedListener) :
        DoorLockViewHolder(itemView, viewModel, deviceLinkedListener) {

    private var videoTrackDisposable: Disposable? = null
    /**
     * The last track handed to the renderer, kept so its sink can be removed when a newer track
     * arrives or the stream is cleaned up.
     */
    private var videoTrack: VideoTrack? = null

    private var statsDisposable: Disposable? = null

    init {
        itemView.setOnClickListener {
            boundItem?.load?.cameraEntity?.let { cameraEntity ->
                listener.onCameraFeedClicked(cameraEntity)
            }
        }

        // Returning true consumes the long press, so the click listener does not also open the
        // camera feed.
        itemView.setOnLongClickListener {
            toggleStatsVisibility()
            true
        }

        // The renderer has to be initialised here, before bindCamera can add it as a sink to any
        // track.
        setupStreamView()

        // This lets the view model mute or unmute the track in every holder without stopping any
        // stream.
        selectSubscribe(viewModel, DoorLockViewState::videoTracksEnabled) { enabled ->
            if(enabled) enableVideoTrack() else disableVideoTrack()
        }


    }


    override fun onBind(listItem: DoorLockListItem) {
        super.onBind(listItem)
        if (listItem.showCamera) {
            // add camera view, check to see if its already bound
            val cameraID = listItem.load.cameraEntity?.cameraID
            // If the camera ID matches the bound one, nothing is restarted. If the new item has no
            // camera entity, the let block is skipped and the container's visibility is left as it
            // was.
            if (boundItem?.load?.cameraEntity?.cameraID != cameraID) {
                listItem.load.cameraEntity?.let { cameraEntity ->
                    containerView.findViewById<ConstraintLayout>(R.id.cameraViewContainer).visibility = View.VISIBLE
                    bindCamera(cameraEntity)
                }
            }
        } else {
            containerView.findViewById<ConstraintLayout>(R.id.cameraViewContainer).visibility = View.GONE
        }
    }

    override fun onStart() {
        enableVideoTrack()
        containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView).disableFpsReduction()
    }

    /**
     * Video is paused on the renderer before the track is disabled.
     */
    override fun onStop() {
        containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView).pauseVideo()
        disableVideoTrack()
    }

    /**
     * Only the stream is stopped here; the renderer stays initialised so the holder can be bound
     * again, and onDestroy releases it.
     */
    override fun onRecycle() {
        cleanupCameraStream()
    }

    override fun onDestroy() {
        destroyCameraStream()
    }

    /**
     * Cleaning up first stops the previous camera's stream. The progress bar shown here is hidden
     * again by onFirstFrameRendered.
     */
    private fun bindCamera(cameraEntity: SavantEntities.CameraEntity) {
        cleanupCameraStream()
        containerView.findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()
        viewModel.streamModel.startWebRTCStream(cameraEntity, false)
        // There is no observeOn, so this callback runs on whatever thread the stream model emits
        // the track on.
        videoTrackDisposable = viewModel.streamModel.observeWebRTCVideoTrack(cameraEntity, false)
                .subscribe({ track ->
                    videoTrack?.removeSink(containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView))
                    track.addSink(containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView))
                    videoTrack = track
                    // Before STARTED the track is left as it is, and onStart enables it later.
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) enableVideoTrack()

                }, { e -> Log.e(TAG, "Could not retrieve video track from media stream.", e) })
    }

    private fun observeStats(entity: SavantEntities.CameraEntity) {
        // Disposing first means repeated toggles never leave two stats subscriptions writing to
        // the text view.
        statsDisposable?.dispose()
        statsDisposable = viewModel.streamModel.observeVideoStats(entity, false)
                .subscribeOn(Schedulers.io())
                .map { it.toString() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { statsString ->
                    containerView.findViewById<SavantFontTextView>(R.id.videoStatsTextView).text = statsString
                }
    }

    private fun setupStreamView() {
        val eglBase = EglBaseFactory.getEglBase()
        containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView).init(eglBase.eglBaseContext, object : RendererCommon.RendererEvents {
            override fun onFrameResolutionChanged(width: Int, height: Int, rotation: Int) {
                Log.d(TAG, "Frame resolution changed: $width : $height")
            }

            override fun onFirstFrameRendered() {
                // Renderer callbacks arrive off the main thread; hide the progress bar on the UI thread.
                itemView.post {
                    Log.d(TAG, "First frame rendered for $adapterPosition")
                    containerView.findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
                }
            }

        })
        containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView).setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
    }

    private fun enableVideoTrack() {
        // A failure is only logged at debug level, so callers from the lifecycle or state
        // subscription carry on.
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

    private fun cleanupCameraStream() {
        boundItem?.load?.cameraEntity?.let { cameraEntity ->
            viewModel.streamModel.stopWebRTCStream(cameraEntity, false)
        }
        // The stats overlay is hidden and emptied, so a reused holder starts with it off.
        containerView.findViewById<SavantFontTextView>(R.id.videoStatsTextView).visibility = View.GONE
        containerView.findViewById<SavantFontTextView>(R.id.videoStatsTextView).text = ""
        videoTrackDisposable?.dispose()
        videoTrackDisposable = null
        videoTrack?.removeSink(containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView))
        containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView).resetFirstFrame()
        statsDisposable?.dispose()
        statsDisposable = null
    }

    private fun destroyCameraStream() {
        videoTrack?.removeSink(containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView))
        // The image is cleared before release, because the renderer is not used again after
        // release.
        containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView).clearImage()
        containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView).release()
    }

    private fun toggleStatsVisibility() {
        containerView.findViewById<SavantFontTextView>(R.id.videoStatsTextView).also {
            // The new visibility is read back below. A view that was VISIBLE or INVISIBLE becomes
            // GONE, and one that was GONE becomes VISIBLE.
            it.visibility = if (it.visibility == View.GONE) View.VISIBLE else View.GONE
        }

        if (containerView.findViewById<SavantFontTextView>(R.id.videoStatsTextView).visibility == View.GONE) {
            statsDisposable?.dispose()
            containerView.findViewById<SavantFontTextView>(R.id.videoStatsTextView).text = ""
        } else {
            // Stats are watched only while the overlay is visible and a camera entity is bound.
            boundItem?.load?.cameraEntity?.let { cameraEntity ->
                observeStats(cameraEntity)
            }
        }
    }

    companion object {
        internal val TAG = H264DoorLockViewHolder::class.java.simpleName
    }

}
