/*
 * Drives the Android AudioManager for an entry call. It requests and releases transient audio
 * focus and maps focus-change codes to FocusChange values on a stream. It also exposes
 * speakerphone and microphone mute as streams and sets the audio mode. Speakerphone and mode
 * changes run as tasks on one single-thread executor shared by all instances, so they apply in the
 * order they are submitted. Mute changes, by contrast, run on the caller's thread. On Android O
 * and later, releaseAudioFocus only abandons focus that requestAudioFocus recorded, so the request
 * must come first.
 */
package com.selrono.controlapp.entry

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.Executors

class EntryCallAudioHelper(context: Context): AudioManager.OnAudioFocusChangeListener {

    private val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var focusRequest: AudioFocusRequest? = null
    /**
     * Fed only by setMicrophoneMute; observeMuteState puts the current system value in front of
     * it.
     */
    private val muteState: Subject<MuteState> = BehaviorSubject.create<MuteState>().toSerialized()
    /**
     * Focus changes are not replayed, so a subscriber sees only the changes that happen after it
     * subscribes.
     */
    private val audioFocus: Subject<FocusChange> = PublishSubject.create<FocusChange>().toSerialized()
    /**
     * Seeded with the system value at construction and then updated only by the executor tasks
     * below. A speakerphone change made outside this class does not appear here.
     */
    private val speakerphoneState: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(audioManager.isSpeakerphoneOn)

    enum class MuteState {
        MUTED,
        UNMUTED
    }

    enum class FocusChange {
        GAIN,
        LOSS,
        LOSS_TRANSIENT,
        LOSS_TRANSIENT_MAY_DUCK,
    }

    enum class AudioFocusResult {
        GRANTED,
        FAILED
    }

    /**
     * Codes not listed here, such as AUDIOFOCUS_GAIN_TRANSIENT, emit nothing.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> audioFocus.onNext(FocusChange.GAIN)
            AudioManager.AUDIOFOCUS_LOSS -> audioFocus.onNext(FocusChange.LOSS)
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> audioFocus.onNext(FocusChange.LOSS_TRANSIENT)
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> audioFocus.onNext(FocusChange.LOSS_TRANSIENT_MAY_DUCK)
        }
    }

    fun observeMuteState(): Observable<MuteState> {
        // defer reads the mute flag when a subscriber subscribes, not when this method is called.
        // After a setMicrophoneMute, a subscriber gets that fresh value and then the subject's
        // replayed last value.
        return muteState.startWith(Observable.defer {
            Observable.just(if (audioManager.isMicrophoneMute) MuteState.MUTED else MuteState.UNMUTED)
        })
    }

    fun observeAudioFocus(): Observable<FocusChange> = audioFocus

    fun observeSpeakerphoneState(): Observable<Boolean> = speakerphoneState

    fun requestAudioFocus(): AudioFocusResult {
        // Both branches ask for AUDIOFOCUS_GAIN_TRANSIENT with this object as the listener.
        val result = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val builder : AudioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
            val request = AudioFocusRequest.Builder(AUDIO_FOCUS_MODE)
                .setAudioAttributes(builder)
                .setAcceptsDelayedFocusGain(false)
                .setWillPauseWhenDucked(false)
                .setOnAudioFocusChangeListener(this)
                .build()
            // Kept so releaseAudioFocus abandons this same request; a second call replaces the
            // earlier one.
            focusRequest = request

            audioManager.requestAudioFocus(request)
        } else {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_VOICE_CALL, AUDIO_FOCUS_MODE)
        }
        // Any result other than granted maps to FAILED.
        return if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) AudioFocusResult.GRANTED else AudioFocusResult.FAILED
    }

    fun releaseAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Nothing is abandoned if requestAudioFocus never ran on this instance.
            focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
        } else {
            audioManager.abandonAudioFocus(this)
        }
    }

    fun isSpeakerphoneOn(): Boolean = audioManager.isSpeakerphoneOn

    fun toggleSpeakerphone() {
        // Reads the current state and applies the change together on the audio executor, so each
        // toggle sees the result of the ones submitted before it.
        AUDIO_EXECUTOR.submit {
            // The voice-call volume is read before the route switch and written back after it, so
            // the level stays as it was.
            val volume = audioManager.getStreamVolume(AUDIO_STREAM)
            val state = !audioManager.isSpeakerphoneOn
            audioManager.isSpeakerphoneOn = state
            speakerphoneState.onNext(state)
            audioManager.setStreamVolume(AUDIO_STREAM, volume, 0)
        }
    }

    fun setSpeakerphoneOn(state: Boolean) {
        // Works like toggleSpeakerphone with a fixed target, and emits even when the value does
        // not change.
        AUDIO_EXECUTOR.submit {
            val volume = audioManager.getStreamVolume(AUDIO_STREAM)
            audioManager.isSpeakerphoneOn = state
            speakerphoneState.onNext(state)
            audioManager.setStreamVolume(AUDIO_STREAM, volume, 0)
        }
    }

    fun toggleMicrophoneMute() {
        // Reads and inverts the system mute flag on the caller's thread.
        setMicrophoneMute(!audioManager.isMicrophoneMute)
    }

    fun setMicrophoneMute(state: Boolean) {
        audioManager.isMicrophoneMute = state
        // Emits the value read back from AudioManager rather than the requested one, so the stream
        // shows what the system applied.
        muteState.onNext(if (audioManager.isMicrophoneMute) MuteState.MUTED else MuteState.UNMUTED)
    }

    fun setAudioMode(mode: Int) {
        AUDIO_EXECUTOR.submit {
            // Writes the mode only when it differs; the task runs after any speakerphone tasks
            // queued before it.
            if (audioManager.mode != mode) {
                audioManager.mode = mode
            }
        }
    }

    companion object {
        private const val AUDIO_FOCUS_MODE = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
        private const val AUDIO_STREAM = AudioManager.STREAM_VOICE_CALL
        /**
         * One thread shared by every instance; tasks run one at a time in the order they are
         * submitted.
         */
        private val AUDIO_EXECUTOR = Executors.newSingleThreadExecutor()
    }
}
