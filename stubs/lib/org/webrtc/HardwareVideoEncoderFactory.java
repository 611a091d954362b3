// Stand-in for the WebRTC Android library (org.webrtc.HardwareVideoEncoderFactory), written from
// the app's calls: offers its supported codecs and makes an encoder for any of them (the stand-in
// encoder handles no frames).
package org.webrtc;

public class HardwareVideoEncoderFactory implements VideoEncoderFactory {
    public HardwareVideoEncoderFactory(EglBase.Context sharedContext, boolean enableIntelVp8Encoder,
                                       boolean enableH264HighProfile) {}

    @Override
    public VideoEncoder createEncoder(VideoCodecInfo input) {
        return StandInCodecs.supports(getSupportedCodecs(), input)
                ? new StandInCodecs.Encoder("HardwareVideoEncoderFactory:" + input.name) : null;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return StandInCodecs.defaults();
    }
}
