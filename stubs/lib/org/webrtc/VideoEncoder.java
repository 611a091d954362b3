// Stand-in for the WebRTC Android library (org.webrtc.VideoEncoder), written from the app's calls.
package org.webrtc;

public interface VideoEncoder {
    String getImplementationName();
}
