// Stand-in for ExoPlayer 2.10 (SimpleExoPlayer), written from the app's calls: a plain player over
// android.media.MediaPlayer. Each clip of the prepared source is one window; windows play in order
// (REPEAT_MODE_ONE loops the current one, REPEAT_MODE_ALL wraps round) and the listeners hear the
// state, timeline, discontinuity, seek and error events the app reacts to. Callbacks run on the
// main thread.
package com.google.android.exoplayer2;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Replaces the queue with the clips of a prepared source and plays them one
 * android.media.MediaPlayer at a time. openCurrentWindow releases the old player, makes a new one
 * for the current window and prepares it asynchronously. Each callback checks that its player is
 * still the current one, so late events from a released player are dropped. A seek made before
 * preparation finishes is held in pendingPositionMs and applied in onPrepared, which also applies
 * start, volume and looping. Moving to the next clip reports a period-transition discontinuity and
 * opens a fresh player, so that clip buffers again. Errors while opening or playing a clip release
 * the player and go to STATE_IDLE before onPlayerError. Unlike ExoPlayer, a seek to a window
 * outside the timeline throws IllegalArgumentException rather than IllegalSeekPositionException.
 * onTracksChanged always reports no tracks, and onLoadingChanged fires even when the loading flag
 * is unchanged.
 */
public class SimpleExoPlayer implements Player {

    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final List<ExtractorMediaSource> items = new ArrayList<>();

    private Timeline timeline = Timeline.EMPTY;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private float volume = 1f;
    private int windowIndex;
    private long pendingPositionMs;
    private Surface surface;

    SimpleExoPlayer() {}

    /** Replaces the queue with the clips of {@code mediaSource} and starts loading the first one. */
    public void prepare(MediaSource mediaSource) {
        releaseMediaPlayer();
        items.clear();
        mediaSource.collectItems(items);
        timeline = new Timeline(items.size());
        windowIndex = 0;
        pendingPositionMs = 0;
        for (EventListener l : listeners) l.onTimelineChanged(timeline, null, TIMELINE_CHANGE_REASON_PREPARED);
        for (EventListener l : listeners) l.onTracksChanged(TrackGroupArray.EMPTY, new TrackSelectionArray(0));
        openCurrentWindow();
    }

    private void openCurrentWindow() {
        releaseMediaPlayer();
        if (items.isEmpty()) {
            setPlaybackState(STATE_ENDED);
            return;
        }
        setPlaybackState(STATE_BUFFERING);
        ExtractorMediaSource item = items.get(windowIndex);
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            if (mp != mediaPlayer) return;
            prepared = true;
            mp.setVolume(volume, volume);
            mp.setLooping(repeatMode == REPEAT_MODE_ONE);
            if (pendingPositionMs > 0) mp.seekTo((int) pendingPositionMs);
            pendingPositionMs = 0;
            if (playWhenReady) mp.start();
            setLoading(false);
            setPlaybackState(STATE_READY);
        });
        player.setOnCompletionListener(mp -> {
            if (mp == mediaPlayer) onWindowEnded();
        });
        player.setOnSeekCompleteListener(mp -> {
            if (mp != mediaPlayer) return;
            for (EventListener l : listeners) l.onSeekProcessed();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mediaPlayer) {
                fail(new ExoPlaybackException(ExoPlaybackException.TYPE_RENDERER,
                        "Playback failed (" + what + ", " + extra + ")", null));
            }
            return true;
        });
        try {
            if (surface != null) player.setSurface(surface);
            item.getDataSourceFactory().open(player, item.getUri());
            setLoading(true);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, "Cannot open " + item.getUri(), e));
        }
    }

    private void onWindowEnded() {
        if (repeatMode == REPEAT_MODE_ONE) {
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        } else if (windowIndex + 1 < items.size() || (repeatMode == REPEAT_MODE_ALL && !items.isEmpty())) {
            windowIndex = (windowIndex + 1) % items.size();
            pendingPositionMs = 0;
            for (EventListener l : listeners) l.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
            openCurrentWindow();
        } else {
            setPlaybackState(STATE_ENDED);
        }
    }

    private void fail(ExoPlaybackException error) {
        releaseMediaPlayer();
        setLoading(false);
        setPlaybackState(STATE_IDLE);
        for (EventListener l : listeners) l.onPlayerError(error);
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            MediaPlayer old = mediaPlayer;
            mediaPlayer = null;
            old.release();
        }
        prepared = false;
    }

    private void setPlaybackState(int state) {
        if (state == playbackState) return;
        playbackState = state;
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }

    private void setLoading(boolean loading) {
        for (EventListener l : listeners) l.onLoadingChanged(loading);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) mediaPlayer.start(); else mediaPlayer.pause();
        }
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        if (this.repeatMode == repeatMode) return;
        this.repeatMode = repeatMode;
        if (mediaPlayer != null) mediaPlayer.setLooping(repeatMode == REPEAT_MODE_ONE);
        for (EventListener l : listeners) l.onRepeatModeChanged(repeatMode);
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        if (windowIndex < 0 || (!items.isEmpty() && windowIndex >= items.size())) {
            throw new IllegalArgumentException("No window " + windowIndex + " in " + items.size());
        }
        long position = Math.max(0, positionMs);
        boolean windowChanged = windowIndex != this.windowIndex;
        this.windowIndex = windowIndex;
        if (windowChanged && !items.isEmpty()) {
            pendingPositionMs = position;
            openCurrentWindow();
        } else if (prepared) {
            mediaPlayer.seekTo((int) position);
        } else {
            pendingPositionMs = position;
        }
        for (EventListener l : listeners) l.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        if (!prepared) {
            for (EventListener l : listeners) l.onSeekProcessed();
        }
    }

    @Override
    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : pendingPositionMs;
    }

    @Override
    public long getDuration() {
        if (!prepared) return C.TIME_UNSET;
        int duration = mediaPlayer.getDuration();
        return duration < 0 ? C.TIME_UNSET : duration;
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public Timeline getCurrentTimeline() {
        return timeline;
    }

    @Override
    public void stop(boolean reset) {
        long position = getCurrentPosition();
        releaseMediaPlayer();
        setLoading(false);
        if (reset) {
            items.clear();
            timeline = Timeline.EMPTY;
            windowIndex = 0;
            pendingPositionMs = 0;
            for (EventListener l : listeners) l.onTimelineChanged(timeline, null, TIMELINE_CHANGE_REASON_RESET);
        } else {
            pendingPositionMs = position;
        }
        setPlaybackState(STATE_IDLE);
    }

    @Override
    public void release() {
        releaseMediaPlayer();
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) mediaPlayer.setVolume(volume, volume);
    }

    public float getVolume() {
        return volume;
    }

    /** Shows the video on {@code surface} (null: no video output). */
    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) mediaPlayer.setSurface(surface);
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override public void surfaceCreated(SurfaceHolder h) { setVideoSurface(h.getSurface()); }
            @Override public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {}
            @Override public void surfaceDestroyed(SurfaceHolder h) { setVideoSurface(null); }
        });
        if (holder.getSurface() != null && holder.getSurface().isValid()) setVideoSurface(holder.getSurface());
    }

    public void setVideoTextureView(TextureView textureView) {
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) { setVideoSurface(new Surface(st)); }
            @Override public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {}
            @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture st) { setVideoSurface(null); return true; }
            @Override public void onSurfaceTextureUpdated(SurfaceTexture st) {}
        });
        if (textureView.isAvailable()) setVideoSurface(new Surface(textureView.getSurfaceTexture()));
    }
}
