// Stand-in for the WebRTC Android library (org.webrtc.audio.JavaAudioDeviceModule), written from
// the app's calls: the audio device module with its error callbacks. The stand-in opens no audio
// device, so no error is reported.
package org.webrtc.audio;

import android.content.Context;

public class JavaAudioDeviceModule implements AudioDeviceModule {

    public enum AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH }

    public enum AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    /**
     * The context is ignored here; the library's builder keeps it to reach system audio services.
     */
    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private AudioRecordErrorCallback recordErrorCallback;
        private AudioTrackErrorCallback trackErrorCallback;

        private Builder() {}

        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) {
            recordErrorCallback = callback;
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
            trackErrorCallback = callback;
            return this;
        }

        public AudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(recordErrorCallback, trackErrorCallback);
        }
    }

    private final AudioRecordErrorCallback recordErrorCallback;
    private final AudioTrackErrorCallback trackErrorCallback;

    private JavaAudioDeviceModule(AudioRecordErrorCallback recordErrorCallback, AudioTrackErrorCallback trackErrorCallback) {
        this.recordErrorCallback = recordErrorCallback;
        this.trackErrorCallback = trackErrorCallback;
    }

    /**
     * Empty here; the library's release frees the native audio device module.
     */
    @Override
    public void release() {}
}
