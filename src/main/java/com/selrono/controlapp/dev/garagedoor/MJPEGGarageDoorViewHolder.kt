/*
 * Shows a garage door row with a live camera preview drawn by a StreamingImageView that is set up
 * from the item's camera entity. onBind decides whether the preview is visible and reconfigures
 * the stream only when the camera ID changes. The holder lifecycle hooks resume, pause and stop
 * that same view. A spinner stays up from setup until the view reports that its feed is prepared,
 * and tapping the row hands the bound camera entity to the listener.
 */
package com.selrono.controlapp.dev.garagedoor

import com.selrono.controlapp.dev.securitycameras.OnCameraFeedClickListener
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import com.selrono.controlapp.R
import com.selrono.uielements.views.imagestream.StreamingImageView
import java.net.MalformedURLException
import java.net.URI

class MJPEGGarageDoorViewHolder(itemView: View, viewModel: GarageDoorViewModel, listener: OnCameraFeedClickListener) : GarageDoorViewHolder(itemView, viewModel) {
    companion object {
        private val TAG = MJPEGGarageDoorViewHolder::class.java.simpleName
    }

    private val cameraViewContainer: ConstraintLayout
        get() = containerView.findViewById(R.id.cameraViewContainer)
    private val cameraStreamView: StreamingImageView
        get() = containerView.findViewById(R.id.cameraStreamView)
    private val progressBar: ContentLoadingProgressBar
        get() = containerView.findViewById(R.id.progressBar)

    init {
        // Reads boundItem at tap time, so a row without a camera entity ignores taps.
        itemView.setOnClickListener { boundItem?.load?.cameraEntity?.let { listener.onCameraFeedClicked(it) } }
    }

    override fun onStart() = startCameraStream()
    override fun onStop() = pauseCameraStream()
    override fun onRecycle() = stopCameraStream()

    override fun onBind(item: GarageDoorListItem) {
        super.onBind(item)

        when {
            !item.showCamera -> cameraViewContainer.visibility = View.GONE
            // Rebinding happens only when the bound camera ID differs from the new one; a null ID
            // on both sides counts as equal, so no setup runs.
            boundItem?.load?.cameraEntity?.cameraID != item.load.cameraEntity?.cameraID -> {
                cameraViewContainer.visibility = View.VISIBLE
                bindCamera(item)
            }
            else -> cameraViewContainer.visibility = View.VISIBLE
        }
    }

    private fun bindCamera(item: GarageDoorListItem) {
        val camera = item.load.cameraEntity ?: return
        setupStreamingView()
        // A missing camera ID is passed on as an empty stream ID.
        setupCameraStream(camera.cameraID ?: "", camera.previewURL, camera.previewFormat, camera.previewFramerate, camera.username, camera.cPassword)
    }

    private fun startCameraStream() = cameraStreamView.resume()
    private fun pauseCameraStream() = cameraStreamView.pause()
    private fun stopCameraStream() = cameraStreamView.stop()

    private fun setupStreamingView() {
        // Pausing is left to onStop rather than to the view detaching.
        cameraStreamView.setAutoPauseOnDetached(false)
        progressBar.show()
        cameraStreamView.setOnFeedPreparedListener(object : StreamingImageView.OnFeedPreparedListener {
            override fun onFeedPrepared() = progressBar.hide()
        })
    }

    private fun setupCameraStream(cameraId: String, streamUrl: URI?, streamFormat: Int, frameRate: Float, username: String, cPassword: String) {
        cameraStreamView.streamID = cameraId
        streamUrl?.let {
            try {
                // The uri setter can throw MalformedURLException; that is logged and the remaining
                // settings are still applied.
                cameraStreamView.uri = streamUrl
            } catch (e: MalformedURLException) {
                Log.d(TAG, "Invalid video stream URL: ${e.message}")
            }
        }
        cameraStreamView.format = streamFormat
        cameraStreamView.framerate = frameRate
        cameraStreamView.setUsername(username)
        cameraStreamView.setClearTextPassword(cPassword)
    }
}
