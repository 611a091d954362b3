// Stand-in for the WebRTC Android library (org.webrtc.VideoEncoderFactory), written from the app's
// calls.
package org.webrtc;

public interface VideoEncoderFactory {
    VideoEncoder createEncoder(VideoCodecInfo info);

    VideoCodecInfo[] getSupportedCodecs();
}
