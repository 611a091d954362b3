// Stand-in for ExoPlayer 2.10 (DefaultTrackSelector), written from the app's calls. The platform
// player behind the stand-in chooses its own tracks, so this holds no settings.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector {
    public DefaultTrackSelector() {}
}
