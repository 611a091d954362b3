// Stand-in for ExoPlayer 2.10 (ExoPlayerFactory), written from the app's calls.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {}

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        // The context is used by the data source factory that opens each clip.
        return new SimpleExoPlayer();
    }
}
