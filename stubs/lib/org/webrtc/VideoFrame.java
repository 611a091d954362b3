// Stand-in for the WebRTC Android library (org.webrtc.VideoFrame), written from the app's calls:
// the size and timing of a frame handed to a VideoSink (the stand-in delivers none).
package org.webrtc;

public class VideoFrame {
    private final int width;
    private final int height;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(int width, int height, int rotation, long timestampNs) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public int getRotation() { return rotation; }
    public long getTimestampNs() { return timestampNs; }
    public int getRotatedWidth() { return rotation % 180 == 0 ? width : height; }
    public int getRotatedHeight() { return rotation % 180 == 0 ? height : width; }
}
