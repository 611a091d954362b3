/*
 * Shows a garage door list row with a camera snapshot image that refreshes while the row is
 * visible. onBind builds a snapshot repository from the item's camera service, and onStart must
 * follow it for anything to load. onStart shows the progress bar, subscribes to snapshot files and
 * starts a coroutine that keeps requesting new ones. onStop clears the image and cancels both.
 * onRecycle also drops the repository, and onDestroy cancels the coroutine scope for good.
 */
package com.selrono.controlapp.dev.garagedoor

import com.selrono.controlapp.dev.securitycameras.OnCameraFeedClickListener
import android.view.View
import android.widget.ImageView
import androidx.core.widget.ContentLoadingProgressBar
import com.selrono.controlapp.R
import com.selrono.data.thirdparty.ring.RingSnapshotRepository
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GarageRingCameraViewHolder(
    itemView: View,
    val viewModel: GarageDoorViewModel,
    val listener: OnCameraFeedClickListener
) : GarageDoorViewHolder(itemView, viewModel) {

    /**
     * The SupervisorJob keeps one failed request job from cancelling the scope. After onDestroy
     * cancels the scope, later launches never run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var ringSnapshots: RingSnapshotRepository? = null
    private var snapshotSubscription: Disposable? = null
    private var snapshotRequestJob: Job? = null

    init {
        itemView.setOnClickListener {
            // Clicks do nothing when no item is bound or the item has no camera entity.
            boundItem?.load?.cameraEntity?.let {
                listener.onCameraFeedClicked(it)
            }
        }
    }

    override fun onBind(item: GarageDoorListItem) {
        super.onBind(item)

        // Create the ring object whenever a new viewholder is bound
        item.load.cameraEntity?.let {
            it.service?.let { service ->
                ringSnapshots = viewModel.ringSnapshotFactory.create(service.edmComponentID ?: "", false)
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

    override fun onDestroy() {
        stopCameraStream()
        scope.cancel()
    }

    private fun startCameraStream() {
        containerView.findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()
        // Pausing first disposes any earlier subscription and cancels any earlier job, so repeated
        // starts do not stack polling loops.
        pauseCameraStream()
        setupRingClient()
    }

    private fun pauseCameraStream() {
        containerView.findViewById<ImageView>(R.id.snapshotImageView).setImageResource(0)
        // Clearing the tag makes the next snapshot load even if its lastModified matches the image
        // shown before.
        containerView.findViewById<ImageView>(R.id.snapshotImageView).tag = null
        snapshotSubscription?.dispose()
        snapshotRequestJob?.cancel()
    }

    private fun stopCameraStream() {
        pauseCameraStream()
        // With the repository gone, a later start loads nothing until onBind creates a new one.
        ringSnapshots = null
    }

    private fun setupRingClient() {
        // Without cloud access nothing is subscribed, so the progress bar stays shown.
        if (viewModel.canAccessCloud) {
            ringSnapshots?.let { snapshot ->
                snapshotSubscription = snapshot.observeSnapshot()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { snap ->
                        // Only reload the image when the snapshot file has changed
                        if (snap.exists() && containerView.findViewById<ImageView>(R.id.snapshotImageView).tag != snap.lastModified()) {
                            Picasso.get().load(snap).into(containerView.findViewById<ImageView>(R.id.snapshotImageView))
                            // The tag holds the file's lastModified, so repeat emissions of an
                            // unchanged file are skipped.
                            containerView.findViewById<ImageView>(R.id.snapshotImageView).tag = snap.lastModified()
                            containerView.findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
                        }
                    }
                // Request a new snapshot now and then every 30 seconds
                snapshotRequestJob = scope.launch {
                    snapshot.updateSnapshot()
                    // Requests go out at 0s, 30s, 60s and so on. The loop ends only when the job
                    // or scope is cancelled, because delay is a cancellation point.
                    while (true) {
                        delay(30000)
                        snapshot.updateSnapshot()
                    }
                }
            }
        }
    }
}
