// Stand-in for the WebRTC Android library (org.webrtc.MediaStreamTrack), written from the app's
// calls: a track that can be switched on and off; once its connection is disposed, using it throws
// IllegalStateException.
package org.webrtc;

public class MediaStreamTrack {
    public static final String AUDIO_TRACK_KIND = "audio";
    public static final String VIDEO_TRACK_KIND = "video";

    private final String id;
    private final String kind;
    private volatile boolean enabled = true;
    private volatile boolean disposed;

    MediaStreamTrack(String id, String kind) {
        this.id = id;
        this.kind = kind;
    }

    public String id() {
        return id;
    }

    public String kind() {
        return kind;
    }

    public boolean enabled() {
        checkNotDisposed();
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        checkNotDisposed();
        enabled = enable;
        return true;
    }

    public void dispose() {
        disposed = true;
    }

    void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("MediaStreamTrack has been disposed.");
    }
}
