/*
 * Shows a Ring snapshot for a door lock row, refreshes it on a timer, and opens the camera feed
 * when the row is tapped. onBind creates a snapshot repository from the camera's service. onStart
 * subscribes to snapshot files and launches a loop that requests an update at once and then every
 * 30 seconds. onStop pauses by clearing the image and cancelling both. onRecycle and onDestroy
 * also drop the repository, so a later onStart shows only the progress bar until the next bind.
 */
package com.selrono.controlapp.dev.doorlock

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
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DoorLockRingViewHolder(
    itemView: View,
    val viewModel: DoorLockViewModel,
    listener: OnCameraFeedClickListener,
    onDeviceLinkedListener: OnDeviceLinkedListener
) : DoorLockViewHolder(itemView, viewModel, onDeviceLinkedListener) {
    /**
     * The subscription and the job are replaced on each start and cancelled by pauseCameraStream,
     * so only the latest pair is tracked.
     */
    private var snapshotSubscription: Disposable? = null
    private var snapshotRequestJob: Job? = null
    /**
     * Its children are cancelled in stopCameraStream while the scope stays usable for later
     * binds, so no refresh loop runs after onRecycle or onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * This is set per bind from the camera service and cleared on recycle or destroy. While it is
     * null, no snapshots are observed or requested.
     */
    private var ringSnapshots: RingSnapshotRepository? = null

    init {
        // A tap does nothing when the bound item has no camera entity.
        itemView.setOnClickListener {
            boundItem?.load?.cameraEntity?.let { cameraEntity ->
                listener.onCameraFeedClicked(cameraEntity)
            }
        }
    }

    override fun onBind(item: DoorLockListItem) {
        super.onBind(item)
        item.load.cameraEntity?.service?.let {
            // A null component ID is replaced by an empty string rather than skipping creation.
            ringSnapshots = viewModel.ringSnapshotFactory.create(it.edmComponentID ?: "", false)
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

    private fun startCameraStream() {
        containerView.findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()
        // Pausing first disposes any earlier subscription and job, so a repeated onStart doesn't
        // leave two refresh loops running.
        pauseCameraStream()
        setupRingClient()
    }

    private fun pauseCameraStream() {
        // Setting resource 0 clears the displayed snapshot.
        containerView.findViewById<ImageView>(R.id.snapshotImageView).setImageResource(0)
        snapshotSubscription?.dispose()
        snapshotRequestJob?.cancel()
    }

    private fun stopCameraStream() {
        pauseCameraStream()
        scope.coroutineContext.cancelChildren()
        ringSnapshots = null
    }

    private fun setupRingClient() {
        // Without cloud access nothing is subscribed, so the progress bar shown in
        // startCameraStream stays visible.
        if (viewModel.canAccessCloud) {
            ringSnapshots?.let { client ->
                snapshotSubscription = client.observeSnapshot()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { file ->
                        // The tag holds the last loaded file's modification time to skip reloading the same snapshot
                        if (file.exists() && containerView.findViewById<ImageView>(R.id.snapshotImageView).tag != file.lastModified()) {
                            Picasso.get()
                                .load(file)
                                .into(containerView.findViewById<ImageView>(R.id.snapshotImageView))

                            containerView.findViewById<ImageView>(R.id.snapshotImageView).tag = file.lastModified()
                            // The progress bar hides only after a file that exists and has a new
                            // modification time has been loaded.
                            containerView.findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
                        }
                    }

                snapshotRequestJob = scope.launch {
                    client.updateSnapshot()
                    // The loop runs until the job is cancelled. Cancelling during the 30 second
                    // wait ends it before the next update.
                    while (true) {
                        delay(30_000L)
                        client.updateSnapshot()
                    }
                }
            }
        }
    }
}
