// Stand-in for ExoPlayer 2.10 (TrackSelectionArray), written from the app's calls (a listener
// argument).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    public final int length;

    public TrackSelectionArray(int length) {
        this.length = length;
    }
}
