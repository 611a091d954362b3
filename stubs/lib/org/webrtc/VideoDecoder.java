// Stand-in for the WebRTC Android library (org.webrtc.VideoDecoder), written from the app's calls.
package org.webrtc;

public interface VideoDecoder {
    String getImplementationName();
}
