// Stand-in for the WebRTC Android library (org.webrtc.DataChannel), written from the app's calls: a
// message channel that opens when its peer connection connects and closes with it. While open,
// send() accepts messages (the stand-in has no remote end to deliver them to).
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

public class DataChannel {
    public static class Init {
        public boolean ordered = true;
        public boolean negotiated;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    private final String label;
    private final Executor signaling;
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;
    private volatile boolean disposed;

    DataChannel(String label, Executor signaling) {
        this.label = label;
        this.signaling = signaling;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    /** Sends {@code buffer}; false when the channel is not open. */
    public boolean send(Buffer buffer) {
        if (disposed) throw new IllegalStateException("DataChannel has been disposed.");
        return state == State.OPEN;
    }

    public void close() {
        setState(State.CLOSED);
    }

    public void dispose() {
        state = State.CLOSED;
        observer = null;
        disposed = true;
    }

    void setState(State newState) {
        if (state == newState || disposed) return;
        state = newState;
        signaling.execute(() -> {
            Observer o = observer;
            if (o != null) o.onStateChange();
        });
    }
}
