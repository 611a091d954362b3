/*
 * Plays a list of video clips in a PlayerView as one concatenated ExoPlayer source, and ties
 * playback to audio focus. start builds the source, prepares it and seeks to the window and
 * position held in the shared PlayerState. stop writes the current window, position and play flag
 * back into that state before it resets the player, so a later start resumes at the same place. A
 * single focus listener, used by both the pre-O and O+ focus APIs, changes playWhenReady and
 * volume. release frees the player and gives up focus.
 */
package com.selrono.controlapp.services.entry

import android.annotation.TargetApi
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.media.AudioAttributesCompat
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.selrono.core.data.entry.VideoClip
import com.selrono.uielements.views.exoplayer.PlayerView

class EntryVideoPlayerController(private val context: Context?,
                                 private val playerState: PlayerState,
                                 private val playerView: PlayerView,
                                 private val allVideoClips: List<VideoClip>,
                                 selectedClipIndex: Int) {

    /**
     * The context must be non-null: if it is null, this cast throws during construction.
     */
    private val audioManager: AudioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val audioAttributes: AudioAttributesCompat
    var concatenatingMediaSource: ConcatenatingMediaSource? = null
    val videoPlayer: SimpleExoPlayer
    /**
     * Records whether playback should resume once focus returns after a transient loss.
     * requestAudioFocus also sets it when a request is granted.
     */
    private var shouldPlayWhenReady = false
    private val audioFocusListener: AudioManager.OnAudioFocusChangeListener
    /**
     * Lazy, so the API 26 AudioFocusRequest is built only when an O+ code path first uses it.
     */
    private val audioFocusRequest: AudioFocusRequest by lazy { buildFocusRequest() }

    companion object {
        /**
         * Player volume used while another app ducks this one.
         */
        private const val MEDIA_VOLUME_DUCK = 0.2f
    }

    init {
        // Build audio attributes for use with audio focus management
        audioAttributes = AudioAttributesCompat.Builder()
                .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                .build()

        // Set up ExoPlayer
        videoPlayer = ExoPlayerFactory.newSimpleInstance(
                context, DefaultTrackSelector())
        playerView.player = videoPlayer

        // Tell the player to start at the correct video clip
        playerState.apply {
            // Clips go into the source in reverse list order, so clip i becomes window size - i -
            // 1. For example, with 5 clips and selected index 1, playback starts at window 3.
            window = allVideoClips.size - selectedClipIndex - 1
        }

        // Handle audio focus changes
        audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    // Restore full volume in case playback was ducked.
                    videoPlayer.volume = 1f
                    // Resumes if a transient loss paused playback, or if playback was already set
                    // to play.
                    if (shouldPlayWhenReady || videoPlayer.playWhenReady) {
                        videoPlayer.playWhenReady = true
                    }
                    shouldPlayWhenReady = false
                }

                // A permanent loss pauses playback and releases focus.
                AudioManager.AUDIOFOCUS_LOSS -> abandonAudioFocus()

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    // Saves the play flag before pausing, so that AUDIOFOCUS_GAIN can restore it.
                    shouldPlayWhenReady = videoPlayer.playWhenReady
                    videoPlayer.playWhenReady = false
                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    // Ducks only while playing, and AUDIOFOCUS_GAIN restores full volume.
                    if (videoPlayer.playWhenReady) {
                        videoPlayer.volume = MEDIA_VOLUME_DUCK
                    }
                }
            }
        }
    }

    /**
     * Adds the clips from last to first and keeps the result in concatenatingMediaSource.
     */
    private fun buildMediaSource(): MediaSource {
        val mediaSources = mutableListOf<MediaSource>().apply {
            for (i in allVideoClips.indices.reversed()) {
                with(allVideoClips[i]) {
                    add(createExtractorMediaSource(Uri.parse(viewUrl)))
                }
            }
        }

        return ConcatenatingMediaSource(*mediaSources.toTypedArray()).also { concatenatedSrc ->
            concatenatingMediaSource = concatenatedSrc
        }
    }

    /**
     * A null list does nothing. startIndex is a window index in the reversed order, and playback
     * seeks to the start of that window.
     */
    fun updateMediaSource(newClipSource: List<VideoClip>?, startIndex: Int) {
        newClipSource?.let {
            val mediaSources = mutableListOf<MediaSource>().apply {
                for (i in newClipSource.indices.reversed()) {
                    with(newClipSource[i]) {
                        add(createExtractorMediaSource(Uri.parse(viewUrl)))
                    }
                }
            }
            val concatenatedSrc = ConcatenatingMediaSource(*mediaSources.toTypedArray())
            videoPlayer.prepare(concatenatedSrc)
            videoPlayer.seekTo(startIndex, 0)
            concatenatingMediaSource = concatenatedSrc
        }
    }

    /**
     * The seek comes after prepare and uses the state set in init or saved by the last stop.
     */
    fun start() {
        videoPlayer.prepare(buildMediaSource())
        videoPlayer.playWhenReady = playerState.whenReady
        videoPlayer.seekTo(playerState.window, playerState.position)
    }

    /**
     * stop(true) also clears the media source, so start has to build and prepare it again.
     */
    fun stop() {
        playerState.apply {
            position = videoPlayer.currentPosition
            window = videoPlayer.currentWindowIndex
            whenReady = videoPlayer.playWhenReady
        }

        videoPlayer.stop(true)
    }

    fun release() {
        videoPlayer.release()
        abandonAudioFocus()
    }

    /**
     * Each clip gets its own factory, with "EntryPlayer" as the user agent.
     */
    private fun createExtractorMediaSource(uri: Uri): MediaSource {
        return ExtractorMediaSource.Factory(DefaultDataSourceFactory(context, "EntryPlayer")).createMediaSource(uri)
    }

    fun requestAudioFocus() {
        val result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requestAudioFocusOreo()
        }
        else {
            audioManager.requestAudioFocus(audioFocusListener, audioAttributes.legacyStreamType,
                    AudioManager.AUDIOFOCUS_GAIN)
        }

        // When focus is granted, the flag is set and a gain is simulated through the listener, so
        // playback starts through the same path as a real focus gain.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            shouldPlayWhenReady = true
            audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        }
        else {
            videoPlayer.playWhenReady = false
            Log.w("EntryVideoPlayer", "Playback not started: Audio focus request denied")
        }
    }

    fun abandonAudioFocus() {
        // Playback is paused before focus is given up, on every API level.
        videoPlayer.playWhenReady = false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            abandonAudioFocusOreo()
        }
        else {
            audioManager.abandonAudioFocus(audioFocusListener)
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun requestAudioFocusOreo(): Int = audioManager.requestAudioFocus(audioFocusRequest)

    @RequiresApi(Build.VERSION_CODES.O)
    private fun abandonAudioFocusOreo(): Int = audioManager.abandonAudioFocusRequest(audioFocusRequest)

    /**
     * Called only through the lazy audioFocusRequest, which only the O+ paths read.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun buildFocusRequest(): AudioFocusRequest =
            AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes.unwrap() as AudioAttributes)
                    .setOnAudioFocusChangeListener(audioFocusListener).build()
}
