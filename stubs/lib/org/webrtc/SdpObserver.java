// Stand-in for the WebRTC Android library (org.webrtc.SdpObserver), written from the app's calls.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
