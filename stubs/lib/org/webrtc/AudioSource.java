// Stand-in for the WebRTC Android library (org.webrtc.AudioSource), written from the app's calls:
// the local microphone source (no capture in the stand-in).
package org.webrtc;

public class AudioSource {
    AudioSource() {}

    public void dispose() {}
}
