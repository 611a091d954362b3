// Stand-in for the WebRTC Android library (org.webrtc.RtpReceiver), written from the app's calls:
// receives one remote track.
package org.webrtc;

public class RtpReceiver {
    private final MediaStreamTrack track;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
