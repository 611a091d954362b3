// Stand-in for the WebRTC Android library (org.webrtc.audio.AudioDeviceModule), written from the
// app's calls.
package org.webrtc.audio;

public interface AudioDeviceModule {
    void release();
}
