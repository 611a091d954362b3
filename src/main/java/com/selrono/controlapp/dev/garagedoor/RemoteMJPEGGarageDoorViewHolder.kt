/*
 * Shows a garage door row whose camera preview comes from a remote MJPEG stream observed through
 * the view model's stream model, not loaded by the view itself. onBind chooses when to subscribe
 * again. bindCamera always disposes any earlier subscription before starting a new one. Each frame
 * received is pushed into the StreamingImageView as a bitmap.
 */
package com.selrono.controlapp.dev.garagedoor

import com.selrono.controlapp.dev.securitycameras.OnCameraFeedClickListener
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import com.selrono.control.events.camera.CameraUpdateEvent
import com.selrono.controlapp.R
import com.selrono.core.data.SavantEntities
import com.selrono.uielements.views.imagestream.StreamingImageView
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class RemoteMJPEGGarageDoorViewHolder(itemView: View, private val viewModel: GarageDoorViewModel, listener: OnCameraFeedClickListener) : GarageDoorViewHolder(itemView, viewModel) {
    private var cameraStreamDisposable: Disposable? = null

    private val cameraViewContainer: ConstraintLayout
        get() = containerView.findViewById(R.id.cameraViewContainer)
    private val cameraStreamView: StreamingImageView
        get() = containerView.findViewById(R.id.cameraStreamView)
    private val progressBar: ContentLoadingProgressBar
        get() = containerView.findViewById(R.id.progressBar)
    private val gradientOverlay: ImageView
        get() = containerView.findViewById(R.id.gradientOverlay)

    init {
        itemView.setOnClickListener { boundItem?.load?.cameraEntity?.let { listener.onCameraFeedClicked(it) } }
        cameraStreamView.setAutoPauseOnDetached(false)
    }

    override fun onRecycle() = stopCameraStream()

    override fun onBind(item: GarageDoorListItem) {
        super.onBind(item)

        when {
            !item.showCamera -> cameraViewContainer.visibility = View.GONE
            // Also rebinds when the container was not visible, so a row that was hidden and is
            // shown again gets a fresh subscription even for the same camera.
            cameraViewContainer.visibility != View.VISIBLE || boundItem?.load?.cameraEntity?.cameraID != item.load.cameraEntity?.cameraID -> {
                cameraViewContainer.visibility = View.VISIBLE
                bindCamera(item)
            }
        }
    }

    private fun bindCamera(item: GarageDoorListItem) {
        // Disposing first keeps at most one subscription per holder; with no camera entity the
        // stream stays stopped.
        stopCameraStream()
        val camera = item.load.cameraEntity ?: return
        startCameraStream(camera)
    }

    private fun startCameraStream(entity: SavantEntities.CameraEntity) {
        progressBar.show()
        // The first frame hides the spinner and reveals the gradient overlay; later frames only
        // replace the bitmap.
        cameraStreamDisposable = viewModel.streamModel.observeRemoteMJPEGStream(entity, false).subscribe(Consumer<CameraUpdateEvent> {
            cameraStreamView.setImageBitmap(it.image)
            gradientOverlay.visibility = View.VISIBLE
            progressBar.hide()
        })
    }

    private fun stopCameraStream() {
        cameraStreamDisposable?.dispose()
        cameraStreamDisposable = null
    }
}
