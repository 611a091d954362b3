package com.selrono.controlapp.view.mediaplayer

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import com.selrono.controlapp.entry.EntryCallAudioHelper
import com.selrono.controlapp.view.CameraStreamState
import java.net.URI
import veg.mediaplayer.sdk.MediaPlayer

/**
 * Plays a camera stream (RTSP or MJPEG) with the streaming media player. Resume opens the stream,
 * pause and closeMediaPlayer close it; a live stream is opened afresh after a pause.
 */
class MediaPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    var streamState: CameraStreamState? = null

    private var streamId: String? = null
    private var uri: URI? = null
    private var format: Int = 0
    private var callback: MediaPlayer.MediaPlayerCallback? = null
    private var muteState = EntryCallAudioHelper.MuteState.MUTED
    private var player: MediaPlayer? = null

    fun setStreamID(streamId: String?) {
        this.streamId = streamId
    }

    fun setUri(uri: URI?) {
        this.uri = uri
    }

    fun setFormat(format: Int) {
        this.format = format
    }

    fun setMediaPlayerCallBack(callback: MediaPlayer.MediaPlayerCallback?) {
        this.callback = callback
    }

    fun setMuteState(muteState: EntryCallAudioHelper.MuteState) {
        this.muteState = muteState
        player?.toggleMute(muteState == EntryCallAudioHelper.MuteState.MUTED)
    }

    /**
     * Opens the stream unless it is already open.
     */
    fun resume() {
        alpha = 1f
        if (player != null) return
        Log.d(TAG, "Opening stream $streamId ($streamState, format $format)")
        val newPlayer = MediaPlayer(context)
        addView(newPlayer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        player = newPlayer
        newPlayer.Open(MediaPlayerConfigFactory.createLowLatencyMediaPlayerConfig(uri, streamState), callback)
        newPlayer.toggleMute(muteState == EntryCallAudioHelper.MuteState.MUTED)
    }

    fun pause() {
        closeMediaPlayer()
    }

    /**
     * Dims the last frame to show the stream is gone until the next resume.
     */
    fun setUIDisconnected() {
        alpha = DISCONNECTED_ALPHA
    }

    fun closeMediaPlayer() {
        player?.let {
            it.Close()
            removeView(it)
        }
        player = null
    }

    companion object {
        private const val TAG = "MediaPlayerView"
        private const val DISCONNECTED_ALPHA = 0.3f
    }
}
