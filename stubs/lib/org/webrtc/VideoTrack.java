// Stand-in for the WebRTC Android library (org.webrtc.VideoTrack), written from the app's calls:
// holds the sinks that would receive its frames (the stand-in has no media, so none arrive).
package org.webrtc;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class VideoTrack extends MediaStreamTrack {
    private final Set<VideoSink> sinks = new CopyOnWriteArraySet<>();

    VideoTrack(String id) {
        super(id, VIDEO_TRACK_KIND);
    }

    public void addSink(VideoSink sink) {
        if (sink == null) throw new IllegalArgumentException("The VideoSink is not allowed to be null");
        sinks.add(sink);
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }
}
