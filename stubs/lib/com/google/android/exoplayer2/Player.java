// Stand-in for ExoPlayer 2.10 (Player), written from the app's calls: the transport members the
// entry video player, its control view and the media session connector use.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ONE = 1;
    int REPEAT_MODE_ALL = 2;

    /** The player moved on to the next window by itself. */
    int DISCONTINUITY_REASON_PERIOD_TRANSITION = 0;
    /** A seek moved the position. */
    int DISCONTINUITY_REASON_SEEK = 1;

    int TIMELINE_CHANGE_REASON_PREPARED = 0;
    int TIMELINE_CHANGE_REASON_RESET = 1;

    interface EventListener {
        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {}
        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}
        default void onLoadingChanged(boolean isLoading) {}
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}
        default void onRepeatModeChanged(int repeatMode) {}
        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}
        default void onPlayerError(ExoPlaybackException error) {}
        default void onPositionDiscontinuity(int reason) {}
        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
        default void onSeekProcessed() {}
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void setRepeatMode(int repeatMode);

    int getRepeatMode();

    void seekTo(long positionMs);

    void seekTo(int windowIndex, long positionMs);

    long getCurrentPosition();

    /** The duration of the current window in ms, or {@link C#TIME_UNSET} while unknown. */
    long getDuration();

    int getCurrentWindowIndex();

    Timeline getCurrentTimeline();

    void stop(boolean reset);

    void release();
}
