// Stand-in for ExoPlayer 2.10 (ConcatenatingMediaSource), written from the app's calls: plays the
// given sources one after another, each one a window of the player's timeline.
package com.google.android.exoplayer2.source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ConcatenatingMediaSource implements MediaSource {
    private final List<MediaSource> sources;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        sources = new ArrayList<>(Arrays.asList(mediaSources));
    }

    public int getSize() {
        return sources.size();
    }

    @Override
    public void collectItems(List<ExtractorMediaSource> out) {
        for (MediaSource source : sources) {
            source.collectItems(out);
        }
    }
}
