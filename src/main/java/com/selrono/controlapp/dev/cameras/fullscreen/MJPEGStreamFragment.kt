/*
 * Shows a camera's MJPEG feed full screen in a PinchToZoomImageView, fed by a demo image, a local
 * stream or a remote stream. createCameraStream sets up a demo drawable in demo mode, or gives the
 * view the entity's URL, format, framerate and credentials for a local stream; remote streams get
 * no setup there. resumeCameraStream either subscribes to remote frames from the view model and
 * draws each bitmap, or resumes the view's own feed and waits for its prepared callback. On both
 * paths the progress bar shows until the first image arrives, and the view's constraint ratio
 * follows the bitmap size.
 */
package com.selrono.controlapp.dev.cameras.fullscreen

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.cameras.CameraStreamType
import com.selrono.core.data.SavantEntities
import com.selrono.uielements.views.imagestream.StreamingImageView
import io.reactivex.disposables.Disposable
import java.net.MalformedURLException
import java.util.Locale

class MJPEGStreamFragment : CameraStreamFragment() {

    /**
     * Holds the remote frame subscription only; it is null before the first remote resume and
     * after each pause.
     */
    private var cameraStreamDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_camera_mjpeg_stream, container, false)

    override fun createCameraStream() {
        // Disable auto pause on detach; pausing is handled manually in pauseCameraStream.
        requireView().findViewById<PinchToZoomImageView>(R.id.cameraStreamView).setAutoPauseOnDetached(false)

        // Setup the intial state of the feed based on what type of stream is configured.
        if (Savant.control.isDemoMode) {
            // Demo mode is checked first, so it wins over the stream type; MJPEG_REMOTE gets no
            // setup here because its frames are subscribed to in resumeCameraStream.
            setupDemoStream(cameraArgs.entity)
        } else if (streamType == CameraStreamType.MJPEG) {
            setupLocalStream(cameraArgs.entity)
        }
    }

    override fun resumeCameraStream() {
        if (streamType == CameraStreamType.MJPEG_REMOTE) {
            // Any earlier subscription is disposed first, so repeated resumes never stack
            // subscriptions.
            cameraStreamDisposable?.dispose()
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()

            cameraStreamDisposable = viewModel.streamModel.observeRemoteMJPEGStream(cameraArgs.entity, true)
                .subscribe {
                    requireView().findViewById<PinchToZoomImageView>(R.id.cameraStreamView).setImageBitmap(it.image)
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
                    // adjustDimensions runs on every frame but only changes the layout when the
                    // ratio differs.
                    adjustDimensions(it.image)
                }
        }
        else {
            requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()
            // The listener is registered before resume so that it is in place when the feed is
            // prepared.
            requireView().findViewById<PinchToZoomImageView>(R.id.cameraStreamView).setOnFeedPreparedListener(object : StreamingImageView.OnFeedPreparedListener {
                override fun onFeedPrepared() {
                    adjustDimensions(requireView().findViewById<PinchToZoomImageView>(R.id.cameraStreamView).cameraBitmap)
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
                }
            })
            requireView().findViewById<PinchToZoomImageView>(R.id.cameraStreamView).resume()
        }
    }

    override fun pauseCameraStream() {
        // Stop listening
        cameraStreamDisposable?.dispose()
        // Clearing the field leaves the next resume nothing stale to dispose.
        cameraStreamDisposable = null

        // Stop using resources
        requireView().findViewById<PinchToZoomImageView>(R.id.cameraStreamView).pause()
    }

    override fun destroyCameraStream() {
        // Destroy reuses pause to drop the subscription and pause the view before stopping it.
        pauseCameraStream()
        requireView().findViewById<PinchToZoomImageView>(R.id.cameraStreamView).stop()
    }

    //region Helpers
    private fun setupLocalStream(entity: SavantEntities.CameraEntity) {
        // A missing camera ID is passed as an empty string.
        requireView().findViewById<PinchToZoomImageView>(R.id.cameraStreamView).setStreamID(entity.cameraID ?: "")

        // Setup image overrides
        try {
            // A null URL leaves the view's URI as it was, and a malformed one is ignored so that
            // format, framerate and credentials are still applied.
            entity.fullscreenURL?.let {
                requireView().findViewById<PinchToZoomImageView>(R.id.cameraStreamView).setURI(it)
            }
        } catch(e: MalformedURLException) {}

        requireView().findViewById<PinchToZoomImageView>(R.id.cameraStreamView).setFormat(entity.fullscreenFormat)
        requireView().findViewById<PinchToZoomImageView>(R.id.cameraStreamView).setFramerate(entity.fullscreenFramerate)
        requireView().findViewById<PinchToZoomImageView>(R.id.cameraStreamView).setUsername(entity.username)
        requireView().findViewById<PinchToZoomImageView>(R.id.cameraStreamView).setClearTextPassword(entity.cPassword)
    }

    private fun setupDemoStream(entity: SavantEntities.CameraEntity) {
        // The name is built from the component, for example "Front Door" gives
        // "demo_security_feed_front_door"; lowercasing uses the root locale.
        var drawableResource = resources.getIdentifier(
            "demo_security_feed_${entity.service.component.replace(" ", "_").toLowerCase(Locale.ROOT)}",
            "drawable",
            context?.packageName
        )

        // getIdentifier returns 0 when no drawable has the built name, so the front door image is
        // used instead.
        if(drawableResource == 0) {
            drawableResource = R.drawable.demo_security_feed_front_door
        }

        requireView().findViewById<PinchToZoomImageView>(R.id.cameraStreamView).setDemoImageResId(drawableResource)
        requireView().findViewById<PinchToZoomImageView>(R.id.cameraStreamView).enableDemoMode(true)
        // FIT_CENTER shows the whole demo image scaled inside the view.
        requireView().findViewById<PinchToZoomImageView>(R.id.cameraStreamView).scaleType = ImageView.ScaleType.FIT_CENTER
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
    }

    /**
     * Helper that adjusts the aspect ratio of our renderer container based on the bitmap given.
     */
    private fun adjustDimensions(bitmap: Bitmap) {
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height

        requireView().findViewById<PinchToZoomImageView>(R.id.cameraStreamView).let {
            val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
            // The ratio string is compared first, so a 640 by 480 feed sets "640:480" once, and
            // later frames of the same size trigger no relayout.
            if(layoutParams.dimensionRatio != "$bitmapWidth:$bitmapHeight") {
                layoutParams.dimensionRatio = "$bitmapWidth:$bitmapHeight"
                requireView().findViewById<PinchToZoomImageView>(R.id.cameraStreamView).layoutParams = layoutParams
            }
        }
    }
    //endregion
}
