// Stand-in for the WebRTC Android library (org.webrtc.AudioTrack), written from the app's calls.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }
}
