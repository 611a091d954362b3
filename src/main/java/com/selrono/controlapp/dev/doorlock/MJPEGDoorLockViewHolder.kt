/*
 * Shows a door lock list row with an optional MJPEG camera preview that a StreamingImageView
 * fetches and decodes itself. onBind sets up the view only when the row's camera ID changes: it
 * shows the progress bar, registers a feed-prepared callback, then passes the stream ID, URI,
 * format, frame rate and credentials to the view. The onStart, onStop and onRecycle hooks resume,
 * pause and stop that same view. A tap on the row sends the bound camera entity to the click
 * listener.
 */
package com.selrono.controlapp.dev.doorlock

import com.selrono.controlapp.dev.securitycameras.OnCameraFeedClickListener
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import com.selrono.controlapp.R
import com.selrono.uielements.views.imagestream.StreamingImageView
import java.net.MalformedURLException
import java.net.URI

class MJPEGDoorLockViewHolder(itemView: View,
                              viewModel: DoorLockViewModel,
                              listener: OnCameraFeedClickListener,
                              onDeviceLinkedListener: OnDeviceLinkedListener)
    : DoorLockViewHolder(itemView, viewModel, onDeviceLinkedListener) {

    init {
        // boundItem is read when the tap happens, so the listener gets the camera the row is
        // showing at that moment. A row without a camera entity ignores the tap.
        itemView.setOnClickListener {
            boundItem?.load?.cameraEntity?.let {
                listener.onCameraFeedClicked(it)
            }
        }
    }

    override fun onStart() {
        startCameraStream()
    }

    override fun onStop() {
        pauseCameraStream()
    }

    override fun onRecycle() {
        stopCameraStream()
    }

    override fun onBind(item: DoorLockListItem) {
        super.onBind(item)

        // Hiding the container does not stop the stream view. When boundItem already has the new
        // item's camera ID, neither branch runs, so the current stream keeps going without being
        // set up again.
        if (!item.showCamera) {
            containerView.findViewById<ConstraintLayout>(R.id.cameraViewContainer).visibility = View.GONE

        } else if (boundItem?.load?.cameraEntity?.cameraID != item.load.cameraEntity?.cameraID) {
            containerView.findViewById<ConstraintLayout>(R.id.cameraViewContainer).visibility = View.VISIBLE

            bindCamera(item)
        }
    }

    private fun bindCamera(item: DoorLockListItem) {
        item.load.cameraEntity?.let { entity ->
            setupStreamingView()

            // streamID needs a non-null String, so a missing camera ID is passed as an empty one.
            val cameraID = entity.cameraID ?: ""
            val previewUri = entity.previewURL
            val previewFormat = entity.previewFormat
            val previewRate = entity.previewFramerate
            val username = entity.username
            val password = entity.cPassword

            setupCameraStream(cameraID, previewUri, previewFormat, previewRate, username, password)
        }
    }

    private fun startCameraStream() {
        containerView.findViewById<StreamingImageView>(R.id.cameraStreamView).resume()
    }

    private fun pauseCameraStream() {
        containerView.findViewById<StreamingImageView>(R.id.cameraStreamView).pause()
    }

    private fun stopCameraStream() {
        containerView.findViewById<StreamingImageView>(R.id.cameraStreamView).stop()
    }

    private fun setupStreamingView() {
        // Auto-pause on detach is turned off because the onStart, onStop and onRecycle hooks
        // resume, pause and stop the stream.
        containerView.findViewById<StreamingImageView>(R.id.cameraStreamView).setAutoPauseOnDetached(false)

        containerView.findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()
        // The progress bar stays visible until the view reports that its feed is prepared.
        containerView.findViewById<StreamingImageView>(R.id.cameraStreamView).setOnFeedPreparedListener(object : StreamingImageView.OnFeedPreparedListener {
            override fun onFeedPrepared() {
                containerView.findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
            }
        })
    }

    private fun setupCameraStream(cameraId: String,
                                  streamUrl: URI?,
                                  streamFormat: Int,
                                  frameRate: Float,
                                  username: String,
                                  cPassword: String) {

        with (containerView.findViewById<StreamingImageView>(R.id.cameraStreamView)) {
            streamID = cameraId

            // A null URL leaves the view's earlier uri in place. If the uri setter throws
            // MalformedURLException, it is only logged, and the format, frame rate and credentials
            // below are still applied.
            if (streamUrl != null) {
                try {
                    uri = streamUrl
                } catch (e: MalformedURLException) {
                    Log.d(TAG, "Invalid video stream URL: ${e.message}")
                }
            }

            // Apply any necessary metadata to the stream view
            format = streamFormat
            framerate = frameRate
            setUsername(username)
            setClearTextPassword(cPassword)
        }
    }

    companion object {
        private val TAG = MJPEGDoorLockViewHolder::class.java.simpleName
    }
}
