// Stand-in for the WebRTC Android library (org.webrtc.PeerConnectionFactory), written from the
// app's calls: makes peer connections and local audio. Each factory has one signaling thread on
// which its connections call back.
package org.webrtc;

import android.content.Context;

import org.webrtc.audio.AudioDeviceModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PeerConnectionFactory {

    public static class InitializationOptions {
        final Context applicationContext;

        private InitializationOptions(Context applicationContext) {
            this.applicationContext = applicationContext;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder(applicationContext);
        }

        public static class Builder {
            private final Context applicationContext;

            Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(applicationContext);
            }
        }
    }

    public static class Options {}

    public static class Builder {
        private VideoEncoderFactory encoderFactory;
        private VideoDecoderFactory decoderFactory;

        private Builder() {}

        /**
         * Options are dropped here; the library's builder keeps them.
         */
        public Builder setOptions(Options options) {
            return this;
        }

        /**
         * Ignored here; the library's factory uses this module for audio.
         */
        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory factory) {
            encoderFactory = factory;
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory factory) {
            decoderFactory = factory;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory.");
            }
            return new PeerConnectionFactory(encoderFactory, decoderFactory);
        }
    }

    private static volatile boolean initialized;
    private static final AtomicInteger THREADS = new AtomicInteger();

    final VideoEncoderFactory encoderFactory;
    final VideoDecoderFactory decoderFactory;
    final ExecutorService signalingThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "webrtc-signaling-" + THREADS.incrementAndGet());
        t.setDaemon(true);
        return t;
    });

    private PeerConnectionFactory(VideoEncoderFactory encoderFactory, VideoDecoderFactory decoderFactory) {
        this.encoderFactory = encoderFactory;
        this.decoderFactory = decoderFactory;
    }

    /** Must run once before any factory is built. */
    public static void initialize(InitializationOptions options) {
        // Only sets a flag; the library's initialize also loads the native code and uses the given
        // context.
        initialized = true;
        Logging.log(Logging.Severity.LS_INFO, "PeerConnectionFactory", "Initialized");
    }

    public static Builder builder() {
        return new Builder();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        if (rtcConfig == null || observer == null) return null;
        return new PeerConnection(this, rtcConfig, observer);
    }

    /**
     * Constraints are ignored here; the library applies them.
     */
    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    /**
     * The source is ignored; the library's track takes its audio from it.
     */
    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    /** Frees the factory once its connections are disposed: work already queued still runs. */
    public void dispose() {
        signalingThread.shutdown();
    }
}
