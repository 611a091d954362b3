// Stand-in for the WebRTC Android library (org.webrtc.MediaStream), written from the app's calls:
// the tracks a remote peer sends under one stream id.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();
    private final String id;

    MediaStream(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    void dispose() {
        for (AudioTrack t : audioTracks) t.dispose();
        for (VideoTrack t : videoTracks) t.dispose();
    }

    @Override
    public String toString() {
        return "[" + id + ":A=" + audioTracks.size() + ":V=" + videoTracks.size() + "]";
    }
}
