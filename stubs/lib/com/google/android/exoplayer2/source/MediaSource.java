// Stand-in for ExoPlayer 2.10 (MediaSource), written from the app's calls.
package com.google.android.exoplayer2.source;

import java.util.List;

public interface MediaSource {
    /** Adds the clips of this source, in play order, to {@code out}: one player window each. */
    void collectItems(List<ExtractorMediaSource> out);
}
