// Stand-in for the WebRTC Android library (org.webrtc.VideoDecoderFactory), written from the app's
// calls: the receive codecs that a peer connection offers (its SDP lists getSupportedCodecs()).
package org.webrtc;

public interface VideoDecoderFactory {
    VideoDecoder createDecoder(VideoCodecInfo codecType);

    VideoCodecInfo[] getSupportedCodecs();
}
