// Stand-in for the WebRTC Android library (org.webrtc.EglBase), written from the app's calls: a
// shared rendering context handle. No GL work is done; the stand-in decodes and renders no video.
package org.webrtc;

public class EglBase {
    /** The context that renderers and codecs share. */
    public interface Context {}

    private final Context context = new Context() {};

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {}
}
