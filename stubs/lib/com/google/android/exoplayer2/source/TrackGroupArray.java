// Stand-in for ExoPlayer 2.10 (TrackGroupArray), written from the app's calls (a listener
// argument).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray(0);

    public final int length;

    public TrackGroupArray(int length) {
        this.length = length;
    }
}
