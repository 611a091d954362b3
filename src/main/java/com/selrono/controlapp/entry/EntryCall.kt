/*
 * Wraps one pjsua2 SIP call limited to audio and turns its invite-state callbacks into a stream of
 * sealed State values that observers subscribe to. The media callback connects each active audio
 * stream to the device speaker and microphone through the audio device manager. makeCall and
 * endCall catch their own exceptions and push an Error state into the same stream instead of
 * throwing. The start time is set when the call reaches Confirmed and cleared on any other state.
 */
package com.selrono.controlapp.entry

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import org.pjsip.pjsua2.AudDevManager
import org.pjsip.pjsua2.AudioMedia
import org.pjsip.pjsua2.Call
import org.pjsip.pjsua2.CallOpParam
import org.pjsip.pjsua2.OnCallMediaStateParam
import org.pjsip.pjsua2.OnCallStateParam
import org.pjsip.pjsua2.pjmedia_type
import org.pjsip.pjsua2.pjsip_inv_state
import org.pjsip.pjsua2.pjsip_status_code
import org.pjsip.pjsua2.pjsua_call_media_status
import java.util.concurrent.atomic.AtomicLong

class EntryCall(
    private val audioDeviceManager: AudDevManager,
    account: EntrySipAccount
) : Call(account) {

    /**
     * Observers receive these values; Error carries one of the ERROR_ codes from the companion and
     * a wrapped cause.
     */
    sealed class State {
        object Idle : State()
        object InUse : State()
        object Unknown : State()
        object Disconnected : State()

        object Ringing : State()
        object Calling : State()
        object Connecting : State()
        object Confirmed : State()

        data class Error(val code: Int = ERROR_UNKNOWN, val error: Throwable? = null) : State()
    }

    /**
     * toSerialized lets the pjsip callbacks and the error path emit from different threads without
     * overlapping onNext calls. BehaviorSubject replays the latest state to a late subscriber, and
     * replays nothing before the first emission.
     */
    private var callState: Subject<State> = BehaviorSubject.create<State>().toSerialized()
    /**
     * Wall-clock milliseconds at which the call became Confirmed, or 0 when it is not connected.
     * It is written from the callback and read by getStartTime.
     */
    private val startTimeMillis: AtomicLong = AtomicLong(0)

    companion object {
        const val ERROR_UNKNOWN = 0
        const val ERROR_MAKE_CALL = 1
        const val ERROR_AUDIO_CONNECTION = 2
        const val ERROR_AUDIO_FOCUS_DENIED = 3
    }

    // Call State Callback
    override fun onCallState(param: OnCallStateParam?) {
        try {
            // Any other invite state, such as an early or incoming one, is reported as Unknown.
            val state = when (info.state) {
                pjsip_inv_state.PJSIP_INV_STATE_CALLING -> State.Calling
                pjsip_inv_state.PJSIP_INV_STATE_CONNECTING -> State.Connecting
                pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED -> State.Confirmed
                pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED -> State.Disconnected
                else -> State.Unknown
            }
            // Every state change overwrites this value. For example, Confirmed at 1000000 ms
            // stores 1000000, and a later Disconnected stores 0 again.
            startTimeMillis.set(if (state == State.Confirmed) System.currentTimeMillis() else 0L)
            callState.onNext(state)
        } catch (e: Exception) {
            sendErrorState(e, "Error getting call state information")
        }
    }

    // Call Media State Callback
    override fun onCallMediaState(param: OnCallMediaStateParam?) {
        try {
            // i is a Long here, so it is converted with toInt() to index info.media.
            for (i in 0 until info.media.size()) {
                val media = getMedia(i)
                val mediaInfo = info.media[i.toInt()]
                // Only audio streams that are active and have a Media object are bridged; video
                // and inactive streams are skipped.
                if (mediaInfo.type == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
                    media != null &&
                    mediaInfo.status == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE
                ) {
                    // The cast gives access to startTransmit for routing audio in both directions.
                    val audioMedia = AudioMedia.typecastFromMedia(media)

                    // play the received call audio on the playback device
                    audioMedia.startTransmit(audioDeviceManager.playbackDevMedia)

                    // send the microphone audio into the call
                    audioDeviceManager.captureDevMedia.startTransmit(audioMedia)
                }
            }
        } catch (e: Exception) {
            // A bridging failure is reported with ERROR_AUDIO_CONNECTION; the call itself is left
            // up.
            sendErrorState(e, "Error connecting audio", ERROR_AUDIO_CONNECTION)
        }
    }

    /**
     * Exposed as Observable so callers cannot push states themselves.
     */
    fun observeCallState(): Observable<State> = callState

    fun getStartTime(): Long = startTimeMillis.get()

    /**
     * Requests an audio-only call (0 video, 1 audio). A failure is emitted as Error with
     * ERROR_MAKE_CALL rather than thrown to the caller.
     */
    fun makeCall(destination: String) {
        try {
            val prm = CallOpParam(true).apply {
                opt.videoCount = 0
                opt.audioCount = 1
            }
            makeCall(destination, prm)
        } catch (e: Exception) {
            sendErrorState(e, "Error making call", ERROR_MAKE_CALL)
        }
    }

    fun endCall(statusCode: pjsip_status_code = pjsip_status_code.PJSIP_SC_DECLINE) {
        // Returns without doing anything once the call is no longer active, so a repeated endCall
        // has no effect.
        if (!isActive) return
        try {
            val prm = CallOpParam()
            prm.statusCode = statusCode
            // The resulting Disconnected state arrives later through onCallState.
            hangup(prm)
        } catch (e: Exception) {
            sendErrorState(e, "Error ending call")
        }
    }

    /**
     * The cause is wrapped in a new Exception that carries the message; the code defaults to
     * ERROR_UNKNOWN.
     */
    private fun sendErrorState(cause: Throwable, message: String, code: Int = ERROR_UNKNOWN) {
        callState.onNext(State.Error(code = code, error = Exception(message, cause)))
    }
}
