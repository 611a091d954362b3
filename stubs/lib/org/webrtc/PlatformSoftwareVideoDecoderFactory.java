// Stand-in for the WebRTC Android library (org.webrtc.PlatformSoftwareVideoDecoderFactory), written
// from the app's calls: offers its supported codecs and makes a decoder for any of them (the stand-
// in decoder handles no frames).
package org.webrtc;

public class PlatformSoftwareVideoDecoderFactory implements VideoDecoderFactory {
    public PlatformSoftwareVideoDecoderFactory(EglBase.Context sharedContext) {}

    @Override
    public VideoDecoder createDecoder(VideoCodecInfo codecType) {
        return StandInCodecs.supports(getSupportedCodecs(), codecType)
                ? new StandInCodecs.Decoder("PlatformSoftwareVideoDecoderFactory:" + codecType.name) : null;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return StandInCodecs.defaults();
    }
}
