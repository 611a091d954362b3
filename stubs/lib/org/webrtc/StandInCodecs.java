// Stand-in for the WebRTC Android library: shared by the stand-in codec factories. Codecs are
// matched by name; the stand-in codecs process no frames.
package org.webrtc;

import java.util.HashMap;
import java.util.Map;

final class StandInCodecs {
    private StandInCodecs() {}

    static VideoCodecInfo[] defaults() {
        Map<String, String> h264 = new HashMap<>();
        h264.put("profile-level-id", "42e01f");
        h264.put("level-asymmetry-allowed", "1");
        h264.put("packetization-mode", "1");
        return new VideoCodecInfo[] { new VideoCodecInfo("VP8", new HashMap<>()), new VideoCodecInfo("H264", h264) };
    }

    static boolean supports(VideoCodecInfo[] supported, VideoCodecInfo wanted) {
        if (wanted == null) return false;
        for (VideoCodecInfo info : supported) {
            if (info.name.equalsIgnoreCase(wanted.name)) return true;
        }
        return false;
    }

    /**
     * Keeps only a name and lacks the library VideoDecoder's decoding methods, so it decodes
     * nothing.
     */
    static final class Decoder implements VideoDecoder {
        private final String name;

        Decoder(String name) {
            this.name = name;
        }

        @Override
        public String getImplementationName() {
            return name;
        }
    }

    static final class Encoder implements VideoEncoder {
        private final String name;

        Encoder(String name) {
            this.name = name;
        }

        @Override
        public String getImplementationName() {
            return name;
        }
    }
}
