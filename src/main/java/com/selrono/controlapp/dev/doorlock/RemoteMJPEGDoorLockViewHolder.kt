/*
 * Shows a door lock row whose camera preview comes from the view model's stream model as
 * ready-made bitmaps, instead of being fetched by the view. Binding a different camera disposes
 * the previous subscription and then subscribes again. Each frame is drawn into the
 * StreamingImageView, makes the gradient overlay visible and hides the progress bar. One
 * disposable field ties the subscription to the row, and it is released on rebind or on recycle.
 */
package com.selrono.controlapp.dev.doorlock

import com.selrono.controlapp.dev.securitycameras.OnCameraFeedClickListener
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import com.selrono.controlapp.R
import com.selrono.core.data.SavantEntities
import com.selrono.uielements.views.imagestream.StreamingImageView
import io.reactivex.disposables.Disposable

class RemoteMJPEGDoorLockViewHolder(itemView: View,
                                    private val viewModel: DoorLockViewModel,
                                    listener: OnCameraFeedClickListener,
                                    deviceLinkedListener: OnDeviceLinkedListener)
    : DoorLockViewHolder(itemView, viewModel, deviceLinkedListener) {

    /**
     * Holds the live frame subscription, and is null when no stream is being observed.
     */
    private var cameraStreamDisposable: Disposable? = null

    init {
        itemView.setOnClickListener {
            boundItem?.load?.cameraEntity?.let {
                listener.onCameraFeedClicked(it)
            }
        }

        // Auto-pause is off and this class does not override onStart or onStop. Frames keep
        // arriving until the row is bound to another camera or recycled.
        containerView.findViewById<StreamingImageView>(R.id.cameraStreamView).setAutoPauseOnDetached(false)
    }

    override fun onRecycle() {
        stopCameraStream()
    }

    override fun onBind(item: DoorLockListItem) {
        super.onBind(item)

        if (!item.showCamera) {
            containerView.findViewById<ConstraintLayout>(R.id.cameraViewContainer).visibility = View.GONE

        } else if (boundItem?.load?.cameraEntity?.cameraID != item.load.cameraEntity?.cameraID) {
            containerView.findViewById<ConstraintLayout>(R.id.cameraViewContainer).visibility = View.VISIBLE

            bindCamera(item)
        }
    }

    private fun bindCamera(item: DoorLockListItem) {
        // Disposing first means at most one subscription writes into this row's views.
        stopCameraStream()

        item.load.cameraEntity?.let { entity ->
            startCameraStream(entity)
        }
    }

    private fun startCameraStream(entity: SavantEntities.CameraEntity) {
        // Show progress bar until we get the first image
        containerView.findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()

        // Observe remote mjpeg stream
        cameraStreamDisposable = viewModel.streamModel.observeRemoteMJPEGStream(entity, false).subscribe {
            containerView.findViewById<StreamingImageView>(R.id.cameraStreamView).setImageBitmap(it.image)
            containerView.findViewById<ImageView>(R.id.gradientOverlay).visibility = View.VISIBLE
            containerView.findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
        }
    }

    private fun stopCameraStream() {
        // Clean up camera observables
        cameraStreamDisposable?.dispose()
        cameraStreamDisposable = null
    }
}
