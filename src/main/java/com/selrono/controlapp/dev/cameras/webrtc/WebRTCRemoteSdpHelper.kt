/*
 * Trades the local SDP offer for the remote answer over the control connection. getRemoteSdp
 * returns a Single that, on subscription, registers a one-off bus listener and then sends the
 * offer, both on a main-thread worker. The first WebRTCAnswerEvent body is emitted. It is then
 * decoded, inflated and wrapped as an ANSWER SessionDescription on an IO thread. When the Single
 * ends or is disposed, the cancellable unregisters the listener on the same worker.
 */
package com.selrono.controlapp.dev.cameras.webrtc

import android.util.Base64

import com.selrono.control.events.webrtc.WebRTCAnswerEvent
import com.selrono.core.connection.SavantMessages
import com.selrono.data.facade.SavantControlFacade
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayInputStream
import java.util.HashMap
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream

import org.webrtc.SessionDescription

class WebRTCRemoteSdpHelper(
        internal val bus: Bus,
        private val control: SavantControlFacade
) {

    /**
     * A single worker keeps register, send and unregister in submission order on the main thread.
     */
    internal val main = AndroidSchedulers.mainThread().createWorker()

    fun getRemoteSdp(localDescription: SessionDescription): Single<SessionDescription> {
        return getRemoteSdpFromBus(localDescription)
                .observeOn(Schedulers.io())
                .map { decompressDescription(it) }
    }

    private fun getRemoteSdpFromBus(localDescription: SessionDescription): Single<String> {
        return Single.create<String> { e ->
            val listener = object {
                @Subscribe
                fun onWebRTCAnswerEvent(event: WebRTCAnswerEvent) {
                    // Only the first answer is delivered, because further onSuccess calls on a
                    // finished emitter are ignored.
                    e.onSuccess(event.body)
                }
            }

            // The listener is registered before the offer goes out, so an answer that arrives
            // right after sending cannot be missed.
            main.schedule {
                bus.register(listener)
                sendOffer(localDescription)
            }
            e.setCancellable {
                main.schedule {
                    bus.unregister(listener)
                }
            }
        }
    }

    private fun sendOffer(localDescription: SessionDescription) {
        val map = HashMap<Any, Any>()
        map["requestType"] = "offer"
        // A null local description is sent as an empty body.
        map["body"] = localDescription.description ?: ""
        control.sendMessage(SavantMessages.RTCSignalingRequest(map))
    }

    // The answer arrives Base64-encoded and raw-deflated (no zlib header).
    private fun decompressDescription(data: String): SessionDescription {
        val bytes = Base64.decode(data.toByteArray(), Base64.DEFAULT)
        val bis = ByteArrayInputStream(bytes)
        val inflater = Inflater(true)
        val gis = InflaterInputStream(bis, inflater)
        // The inflated stream is read in 512-byte chunks and appended to a growing string.
        val buff = ByteArray(512)
        var description = ""
        try {
            while (true) {
                val len = gis.read(buff)
                if (len == -1) break
                // copyOf(len) trims the chunk to the bytes actually read, so a final read of 188
                // bytes converts just those 188.
                description += String(buff.copyOf(len))
            }
        } finally {
            bis.close()
            gis.close()
            inflater.end()
        }
        return SessionDescription(SessionDescription.Type.ANSWER, description)
    }
}
