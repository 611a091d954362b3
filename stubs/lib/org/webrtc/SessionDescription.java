// Stand-in for the WebRTC Android library (org.webrtc.SessionDescription), written from the app's
// calls: an SDP offer or answer.
package org.webrtc;

public class SessionDescription {
    public enum Type { OFFER, PRANSWER, ANSWER }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
