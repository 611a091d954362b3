// Stand-in for the WebRTC Android library (org.webrtc.RTCStatsCollectorCallback), written from the
// app's calls.
package org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
