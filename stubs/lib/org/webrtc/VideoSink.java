// Stand-in for the WebRTC Android library (org.webrtc.VideoSink), written from the app's calls:
// receives a video track's frames.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
