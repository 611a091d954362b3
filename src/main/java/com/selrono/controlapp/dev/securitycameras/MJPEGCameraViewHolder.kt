/*
 * Binds a camera list item to a row that shows the camera name and either a live stream in a
 * StreamingImageView or, in demo mode, a bundled drawable. onBind picks the mode from
 * Savant.control.isDemoMode and configures the view. The lifecycle hooks then resume, pause or
 * stop that same view, found by id each time. For live streams the progress bar is shown at setup.
 * It is hidden when the view reports the feed prepared or when the URL is rejected. Row clicks
 * pass the bound camera entity to the listener.
 */
package com.selrono.controlapp.dev.securitycameras

import android.util.Log
import android.view.View
import androidx.core.widget.ContentLoadingProgressBar
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.core.data.SavantEntities
import com.selrono.style.text.SavantFontTextView
import com.selrono.uielements.views.imagestream.StreamingImageView
import com.evrino.mvi.views.MviListViewHolder
import java.net.MalformedURLException
import java.net.URI
import java.util.Locale

class MJPEGCameraViewHolder(itemView: View, val viewModel: SecurityCameraViewModel, val listener: OnCameraFeedClickListener) : MviListViewHolder<MJPEGCameraListItem>(itemView) {
    init {
        itemView.setOnClickListener {
            // boundItem is null until a row has been bound, so a click before that does nothing.
            boundItem?.let { listener.onCameraFeedClicked(it.entity) }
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

    override fun onDestroy() {
        stopCameraStream()
    }

    override fun onBind(item: MJPEGCameraListItem) {
        if (Savant.control.isDemoMode) {
            setupDemoStreamingView(item.entity)
        } else {
            // setupStreamingView runs first so that the progress bar is visible and the
            // feed-prepared listener is registered before any stream settings reach the view.
            setupStreamingView()
            setupCameraStream(
                cameraId = item.entity.cameraID.orEmpty(),
                streamUrl = item.entity.previewURL,
                streamFormat = item.entity.previewFormat,
                frameRate = item.entity.previewFramerate,
                username = item.entity.username,
                cPassword = item.entity.cPassword
            )
        }

        // The name is set in both demo and live mode.
        containerView.findViewById<SavantFontTextView>(R.id.streamNameTextView).text = item.entity.name
    }

    private fun startCameraStream() {
        // Resumes the view configured in onBind; the pause and stop helpers act on the same view
        // by id.
        containerView.findViewById<StreamingImageView>(R.id.cameraStreamView).resume()
    }

    private fun pauseCameraStream() {
        containerView.findViewById<StreamingImageView>(R.id.cameraStreamView).pause()
    }

    private fun stopCameraStream() {
        containerView.findViewById<StreamingImageView>(R.id.cameraStreamView).stop()
    }

    private fun setupStreamingView() {
        // Turning off pause-on-detach leaves pausing and resuming to onStop and onStart.
        containerView.findViewById<StreamingImageView>(R.id.cameraStreamView).setAutoPauseOnDetached(false)
        containerView.findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()
        containerView.findViewById<StreamingImageView>(R.id.cameraStreamView).setOnFeedPreparedListener(object: StreamingImageView.OnFeedPreparedListener {
            override fun onFeedPrepared() {
                containerView.findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
            }
        })
    }

    private fun setupDemoStreamingView(entity: SavantEntities.CameraEntity) {
        // Falls back to the front door feed when no drawable matches the component name
        val resourceName = "demo_security_feed_${entity.service.component.replace(" ", "_").toLowerCase(Locale.ROOT)}"
        // getIdentifier returns 0 when no drawable has that name, and takeIf turns that 0 into
        // null. For the component "Front Gate", the name looked up is
        // demo_security_feed_front_gate.
        val resourceId = resources.getIdentifier(resourceName, "drawable", context.packageName).takeIf { it != 0 } ?: R.drawable.demo_security_feed_front_door
        containerView.findViewById<StreamingImageView>(R.id.cameraStreamView).setDemoImageResId(resourceId)
        containerView.findViewById<StreamingImageView>(R.id.cameraStreamView).enableDemoMode(true)
        containerView.findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
    }

    private fun setupCameraStream(
            cameraId: String,
            streamUrl: URI?,
            streamFormat: Int,
            frameRate: Float,
            username: String,
            cPassword: String) {
        containerView.findViewById<StreamingImageView>(R.id.cameraStreamView).setStreamID(cameraId)
        // With a null URL no URI is set and nothing here hides the progress bar, yet format, frame
        // rate and credentials are still applied.
        if (streamUrl != null) {
            try {
                containerView.findViewById<StreamingImageView>(R.id.cameraStreamView).setURI(streamUrl)
            } catch (e: MalformedURLException) {

                // A malformed URL is logged and the progress bar is hidden. The remaining stream
                // settings are still applied below.
                Log.d(tag, "Invalid video stream URL: ${e.message}")
                containerView.findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
            }
        }
        containerView.findViewById<StreamingImageView>(R.id.cameraStreamView).setFormat(streamFormat)
        containerView.findViewById<StreamingImageView>(R.id.cameraStreamView).setFramerate(frameRate)
        containerView.findViewById<StreamingImageView>(R.id.cameraStreamView).setUsername(username)
        containerView.findViewById<StreamingImageView>(R.id.cameraStreamView).setClearTextPassword(cPassword)
    }
}
