/*
 * Shows a remote camera as a row whose image is pushed frame by frame from the view model's stream
 * model. onBind only sets the name. The subscription starts in onStart using whatever item is
 * bound. Each CameraUpdateEvent replaces the bitmap, reveals the gradient overlay and hides the
 * progress bar. onStop disposes the subscription, while onRecycle and onDestroy also drop the
 * reference.
 */
package com.selrono.controlapp.dev.securitycameras

import android.view.View
import android.widget.ImageView
import androidx.core.widget.ContentLoadingProgressBar
import com.selrono.control.events.camera.CameraUpdateEvent
import com.selrono.controlapp.R
import com.selrono.style.text.SavantFontTextView
import com.selrono.uielements.views.imagestream.StreamingImageView
import com.evrino.mvi.views.MviListViewHolder
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class RemoteMJPEGCameraViewHolder(itemView: View, val viewModel: SecurityCameraViewModel, val listener: OnCameraFeedClickListener) : MviListViewHolder<RemoteMJPEGCameraListItem>(itemView) {
    init {
        itemView.setOnClickListener {
            boundItem?.let { listener.onCameraFeedClicked(it.entity) }
        }
    }

    private var cameraStreamDisposable: Disposable? = null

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

    override fun onBind(item: RemoteMJPEGCameraListItem) {
        containerView.findViewById<SavantFontTextView>(R.id.streamNameTextView).text = item.entity.name
    }

    private fun startCameraStream() {
        containerView.findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()

        // Without a bound item no subscription is made, and the progress bar shown above stays
        // visible.
        boundItem?.entity?.let {
            // Disposing first keeps a repeated onStart from leaving two subscriptions writing into
            // the same view.
            cameraStreamDisposable?.dispose()
            cameraStreamDisposable = viewModel.streamModel.observeRemoteMJPEGStream(it, false)
                    .subscribe(Consumer<CameraUpdateEvent> { event ->
                        containerView.findViewById<StreamingImageView>(R.id.cameraStreamView).setImageBitmap(event.image)
                        containerView.findViewById<ImageView>(R.id.gradientOverlay).visibility = View.VISIBLE
                        containerView.findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
                    })
        }
    }

    private fun pauseCameraStream() {
        cameraStreamDisposable?.dispose()
    }

    private fun stopCameraStream() {
        cameraStreamDisposable?.dispose()
        // Pausing keeps the disposed reference; stopping also clears it, so the holder holds
        // nothing after recycling.
        cameraStreamDisposable = null
    }
}
