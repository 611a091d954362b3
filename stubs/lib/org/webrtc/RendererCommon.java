// Stand-in for the WebRTC Android library (org.webrtc.RendererCommon), written from the app's
// calls.
package org.webrtc;

public class RendererCommon {
    /** What a video renderer reports to its owner. */
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }
}
