// Stand-in for ExoPlayer 2.10's mediasession extension (MediaSessionConnector), written from the
// app's calls: mirrors the connected player's state into the media session and passes the session's
// transport commands (play, pause, seek, stop) to the player.
package com.google.android.exoplayer2.ext.mediasession;

import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.Player;

/**
 * Updates the media session's playback state on each player state change and discontinuity. It
 * routes play, pause, seek and stop from the session to the player; play from the ended state
 * first seeks to the start of the current window. Unlike the extension, only these five actions
 * are offered, and the session's metadata, queue and custom actions are left untouched.
 */
public final class MediaSessionConnector {

    /** Prepares media requested through the session; the app passes none. */
    public interface PlaybackPreparer {}

    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SEEK_TO
            | PlaybackStateCompat.ACTION_STOP;

    private final MediaSessionCompat mediaSession;
    private Player player;

    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updatePlaybackState();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            updatePlaybackState();
        }
    };

    private final MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            if (player == null) return;
            if (player.getPlaybackState() == Player.STATE_ENDED) {
                player.seekTo(player.getCurrentWindowIndex(), 0);
            }
            player.setPlayWhenReady(true);
        }

        @Override
        public void onPause() {
            if (player != null) player.setPlayWhenReady(false);
        }

        @Override
        public void onSeekTo(long pos) {
            if (player != null) player.seekTo(pos);
        }

        @Override
        public void onStop() {
            if (player != null) player.stop(false);
        }
    };

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    /** Connects {@code player} (null disconnects the current one). */
    public void setPlayer(Player player, PlaybackPreparer playbackPreparer) {
        if (this.player != null) this.player.removeListener(playerListener);
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
            mediaSession.setCallback(sessionCallback);
        } else {
            mediaSession.setCallback(null);
        }
        updatePlaybackState();
    }

    private void updatePlaybackState() {
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        if (player == null) {
            builder.setActions(0).setState(PlaybackStateCompat.STATE_NONE, 0, 0f);
        } else {
            builder.setActions(ACTIONS).setState(sessionState(player),
                    player.getCurrentPosition(), player.getPlayWhenReady() ? 1f : 0f);
        }
        mediaSession.setPlaybackState(builder.build());
    }

    private static int sessionState(Player player) {
        switch (player.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                return player.getPlayWhenReady() ? PlaybackStateCompat.STATE_BUFFERING : PlaybackStateCompat.STATE_PAUSED;
            case Player.STATE_READY:
                return player.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
            case Player.STATE_ENDED:
                return PlaybackStateCompat.STATE_STOPPED;
            default:
                return PlaybackStateCompat.STATE_NONE;
        }
    }
}
