// Stand-in for the PJSIP pjsua2 Java binding (AudDevManager), written from the app's calls: the
// microphone and speaker ports.
package org.pjsip.pjsua2;

public class AudDevManager {
    private final AudioMedia capture = new AudioMedia();
    private final AudioMedia playback = new AudioMedia();

    AudDevManager() {}

    public AudioMedia getCaptureDevMedia() { return capture; }
    public AudioMedia getPlaybackDevMedia() { return playback; }
}
