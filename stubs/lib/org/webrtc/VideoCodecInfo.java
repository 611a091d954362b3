// Stand-in for the WebRTC Android library (org.webrtc.VideoCodecInfo), written from the app's
// calls: a codec name and its SDP format parameters.
package org.webrtc;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VideoCodecInfo {
    public final String name;
    public final Map<String, String> params;

    public VideoCodecInfo(String name, Map<String, String> params) {
        this.name = name;
        this.params = Collections.unmodifiableMap(new HashMap<>(params));
    }

    @Override
    public String toString() {
        return "VideoCodec{" + name + " " + params + "}";
    }
}
