// Stand-in for ExoPlayer 2.10 (Timeline), written from the app's calls: the list of windows (one
// per queued clip) that the stand-in player reports in onTimelineChanged.
package com.google.android.exoplayer2;

public final class Timeline {
    public static final Timeline EMPTY = new Timeline(0);

    private final int windowCount;

    public Timeline(int windowCount) {
        this.windowCount = windowCount;
    }

    public int getWindowCount() {
        return windowCount;
    }

    public boolean isEmpty() {
        return windowCount == 0;
    }
}
