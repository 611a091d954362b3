// Stand-in for the WebRTC Android library (org.webrtc.RtpSender), written from the app's calls:
// sends one local track.
package org.webrtc;

public class RtpSender {
    private final MediaStreamTrack track;

    RtpSender(MediaStreamTrack track) {
        this.track = track;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
