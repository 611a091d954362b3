/*
 * Shows one camera list row whose picture is a snapshot image refreshed on a timer rather than a
 * live stream. onBind creates a snapshot repository for the bound item. onStart subscribes to that
 * repository's snapshot files and launches a coroutine that asks for a new snapshot every 30
 * seconds. Both steps happen only when the view model reports cloud access. onStop and onRecycle
 * dispose the subscription and cancel the job, and onDestroy also cancels the whole coroutine
 * scope.
 */
package com.selrono.controlapp.dev.securitycameras

import android.view.View

import com.selrono.data.thirdparty.ring.RingSnapshotRepository
import com.squareup.picasso.Picasso
import com.evrino.mvi.views.MviListViewHolder

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.listview_item_snapshot_camera_stream.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RingCameraViewHolder(itemView: View, val viewModel: SecurityCameraViewModel, val listener: OnCameraFeedClickListener) : MviListViewHolder<RingCameraListItem>(itemView) {

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and the Main dispatcher
     * starts updateSnapshot calls on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var snapshotSubscription: Disposable? = null
    private var snapshotRequestJob: Job? = null
    private var ringSnapshots: RingSnapshotRepository? = null

    init {
        itemView.setOnClickListener {
            boundItem?.let {
                listener.onCameraFeedClicked(it.entity)
            }
        }
    }

    override fun onBind(item: RingCameraListItem) {
        containerView.streamNameTextView.text = item.entity.label

        // A null component ID falls back to an empty string, and each bind replaces the previous
        // repository.
        ringSnapshots = viewModel.ringSnapshotFactory.create(item.entity.service.edmComponentID ?: "", isLocalClient = false)
    }

    override fun onStart() {
        startCameraStream()
    }

    override fun onStop() {
        pauseCameraStream()
    }

    override fun onRecycle() {
        pauseCameraStream()
        // Dropping the repository means a recycled holder cannot reuse the previous item's
        // snapshots before its next onBind.
        ringSnapshots = null
    }

    override fun onDestroy() {
        stopCameraStream()
    }

    private fun startCameraStream() {
        containerView.progressBar.show()

        // Stopping first keeps a restart from leaving a second subscription and a second polling
        // job running.
        pauseCameraStream()

        setupRingClient()
    }

    private fun pauseCameraStream() {
        containerView.snapshotImageView.setImageResource(0)
        // Clearing the tag forces the next snapshot to load even if its modification time matches
        // the one shown before.
        containerView.snapshotImageView.tag = null

        snapshotSubscription?.dispose()
        snapshotRequestJob?.cancel()
    }

    private fun stopCameraStream() {
        pauseCameraStream()

        // The cancelled scope starts no new coroutines, so this holder cannot poll again
        // afterwards.
        scope.cancel()
        ringSnapshots = null
    }

    private fun setupRingClient() {
        // Without cloud access nothing subscribes, and the progress bar shown by startCameraStream
        // stays visible.
        if (viewModel.canAccessCloud) {
            ringSnapshots?.let { snapshotRepo ->
                snapshotSubscription = snapshotRepo.observeSnapshot().observeOn(AndroidSchedulers.mainThread()).subscribe { snapshotFile ->
                    if (snapshotFile.exists()) {
                        // Only reload the image when the snapshot file has changed
                        if (containerView.snapshotImageView.tag != snapshotFile.lastModified()) {
                            Picasso.get().load(snapshotFile).into(containerView.snapshotImageView)
                            containerView.snapshotImageView.tag = snapshotFile.lastModified()
                            containerView.progressBar.hide()
                        }
                    }
                }

                // Request a fresh snapshot now and then every 30 seconds
                snapshotRequestJob = scope.launch {
                    snapshotRepo.updateSnapshot()
                    // The loop ends only when the job or scope is cancelled, and delay is where
                    // that cancellation takes effect.
                    while (true) {
                        delay(30_000L)
                        snapshotRepo.updateSnapshot()
                    }
                }

            }
        }
    }
}
