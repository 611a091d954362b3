// Stand-in for ExoPlayer 2.10 (ExoPlaybackException), written from the app's calls: the error that
// the stand-in player reports to Player.EventListener.onPlayerError.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    /** The media could not be opened or read. */
    public static final int TYPE_SOURCE = 0;
    /** The platform player failed while playing. */
    public static final int TYPE_RENDERER = 1;

    public final int type;

    public ExoPlaybackException(int type, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
    }
}
