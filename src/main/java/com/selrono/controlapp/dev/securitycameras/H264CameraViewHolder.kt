/*
 * Plays one camera's live WebRTC video inside a list row and overlays optional stream statistics.
 * Binding a new camera stops the old stream, starts the new one and subscribes to its video track,
 * moving the renderer's sink onto each track that arrives. The holder's start and stop callbacks
 * and the view model's videoTracksEnabled state turn that track on and off. Recycling stops the
 * stream and drops both subscriptions, while destroy only detaches and releases the renderer. A
 * long press shows or hides the stats text, which is fed by its own subscription.
 */
package com.selrono.controlapp.dev.securitycameras

import android.util.Log
import android.view.View
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Lifecycle
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.cameras.webrtc.EglBaseFactory
import com.selrono.controlapp.dev.cameras.webrtc.TextureViewRenderer
import com.selrono.core.data.SavantEntities
import com.selrono.style.text.SavantFontTextView
import com.evrino.mvi.views.MviListViewHolder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.webrtc.RendererCommon
import org.webrtc.VideoTrack

class H264CameraViewHolder(
  itemView: View,
  private val viewModel: SecurityCameraViewModel,
  val listener: OnCameraFeedClickListener
) : MviListViewHolder<H264CameraListItem>(itemView) {
  /**
   * Replaced on each track emission; cleanupCameraStream detaches it but does not null it.
   */
  private var videoTrack: VideoTrack? = null
  private var videoTrackDisposable: Disposable? = null
  private var statsDisposable: Disposable? = null

  init {
    // boundItem is read at click time, so a click before any bind does nothing.
    itemView.setOnClickListener { boundItem?.let { listener.onCameraFeedClicked(it.entity) } }
    itemView.setOnLongClickListener {
      toggleStatsVisibility()
      true
    }
    // The renderer is initialised here, before bindCamera can add it as a sink to any track.
    setupStreamView()

    // Lets the view model switch video on or off for this row independently of the holder's own
    // lifecycle.
    selectSubscribe(viewModel, SecurityCameraViewState::videoTracksEnabled) { enabled ->
      if (enabled) enableVideoTrack() else disableVideoTrack()
    }
  }

  override fun onBind(item: H264CameraListItem) {
    containerView.findViewById<SavantFontTextView>(R.id.streamNameTextView).text = item.entity.name
    // Compared against boundItem, so rebinding the same cameraID only refreshes the name and keeps
    // the running stream.
    if (boundItem?.entity?.cameraID != item.entity.cameraID) {
      bindCamera(item.entity)
    }
  }

  override fun onStart() {
    enableVideoTrack()
    containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView).disableFpsReduction()
  }

  override fun onStop() {
    // Rendering is paused first, then the track is disabled; onStart re-enables it.
    containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView).pauseVideo()
    disableVideoTrack()
  }

  override fun onRecycle() {
    cleanupCameraStream()
  }

  override fun onDestroy() {
    destroyCameraStream()
  }

  private fun bindCamera(entity: SavantEntities.CameraEntity) {
    // Stops boundItem's stream and drops the old subscriptions before the new camera starts.
    cleanupCameraStream()

    // The spinner stays visible until the renderer reports its first frame.
    containerView.findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()
    viewModel.streamModel.startWebRTCStream(entity, false)

    videoTrackDisposable = viewModel.streamModel.observeWebRTCVideoTrack(entity, false)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ videoTrack ->
        this.videoTrack?.removeSink(containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView))
        videoTrack.addSink(containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView))
        this.videoTrack = videoTrack
        // Enabled only while the holder is at least STARTED; otherwise onStart enables it later.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) enableVideoTrack()
      }, {
        Log.e(TAG, "Could not retrieve video track from media stream.", it)
      })
  }

  private fun observeStats(entity: SavantEntities.CameraEntity) {
    // Disposing first keeps repeated toggles from stacking stats subscriptions.
    statsDisposable?.dispose()
    statsDisposable = viewModel.streamModel.observeVideoStats(entity, false)
      .subscribeOn(Schedulers.io())
      .map { it.toString() }
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe { containerView.findViewById<SavantFontTextView>(R.id.videoStatsTextView).text = it }
  }

  private fun setupStreamView() {
    containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView).init(EglBaseFactory.getEglBase().eglBaseContext, object : RendererCommon.RendererEvents {
      override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
        Log.d(TAG, "Frame resolution changed: ${videoWidth} : ${videoHeight}")
      }

      override fun onFirstFrameRendered() {
        // post runs the spinner hide on the UI thread, whatever thread delivers the frame event.
        itemView.post {
          Log.d(TAG, "First frame rendered for $adapterPosition")
          containerView.findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
        }
      }
    })
    containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView).setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
  }

  private fun enableVideoTrack() {
    // An IllegalStateException from the track is logged and swallowed, so toggling never throws.
    try { videoTrack?.setEnabled(true) } catch (e: IllegalStateException) { Log.d(TAG, "Could not enable videoTrack.") }
  }

  private fun disableVideoTrack() {
    try { videoTrack?.setEnabled(false) } catch (e: IllegalStateException) { Log.d(TAG, "Could not disable videoTrack.")}
  }

  private fun cleanupCameraStream() {
    // Stops the stream of the entity still bound, before its track subscription is disposed.
    boundItem?.let { item ->
      viewModel.streamModel.stopWebRTCStream(item.entity, false)
    }
    containerView.findViewById<SavantFontTextView>(R.id.videoStatsTextView).visibility = View.GONE
    containerView.findViewById<SavantFontTextView>(R.id.videoStatsTextView).text = ""
    videoTrackDisposable?.dispose()
    videoTrackDisposable = null
    videoTrack?.removeSink(containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView))
    containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView).resetFirstFrame()
    statsDisposable?.dispose()
    statsDisposable = null
  }

  private fun destroyCameraStream() {
    // Unlike cleanupCameraStream, this neither stops the stream nor disposes subscriptions; it
    // only detaches and releases the renderer.
    videoTrack?.removeSink(containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView))
    containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView).clearImage()
    containerView.findViewById<TextureViewRenderer>(R.id.cameraStreamView).release()
  }

  private fun toggleStatsVisibility() {
    // Visibility is flipped first and the branch acts on the new state: hidden disposes stats and
    // clears the text, visible starts observing.
    containerView.findViewById<SavantFontTextView>(R.id.videoStatsTextView).visibility = if (containerView.findViewById<SavantFontTextView>(R.id.videoStatsTextView).visibility == View.GONE) View.VISIBLE else View.GONE
    if (containerView.findViewById<SavantFontTextView>(R.id.videoStatsTextView).visibility == View.GONE) {
      statsDisposable?.dispose()
      containerView.findViewById<SavantFontTextView>(R.id.videoStatsTextView).text = ""
    } else {
      boundItem?.let { observeStats(it.entity) }
    }
  }

  companion object {
    private val TAG = H264CameraViewHolder::class.java.simpleName
  }
}
