/*
 * Opens an ordered data channel labelled "control" on a PeerConnection and holds outgoing buffers
 * until the channel opens. sendMessage sends at once while the state is OPEN and otherwise appends
 * to a FIFO queue. When onStateChange sees OPEN, it drains that queue in order. Incoming messages
 * are ignored. dispose unregisters this observer and releases the channel.
 */
package com.selrono.controlapp.dev.cameras.webrtc

import android.util.Log

import io.reactivex.disposables.Disposable

import java.util.LinkedList

import org.webrtc.DataChannel
import org.webrtc.PeerConnection

class WebRTCDataChannel(peerConnection: PeerConnection) : DataChannel.Observer, Disposable {

    companion object {
        private val TAG = WebRTCDataChannel::class.java.simpleName
    }

    private val dataChannel: DataChannel
    private var disposed = false

    private val queue: LinkedList<DataChannel.Buffer>

    init {
        val init = DataChannel.Init()
        init.ordered = true
        // With negotiated false, the remote peer learns of the channel in-band, and the two sides
        // do not agree on a channel id beforehand.
        init.negotiated = false
        dataChannel = peerConnection.createDataChannel("control", init)
        queue = LinkedList()

        // The observer is registered at construction, so a move to OPEN that happens before the
        // first send still triggers a flush.
        dataChannel.registerObserver(this)
    }

    @Synchronized
    fun sendMessage(data: DataChannel.Buffer) {
        // The state check and the send or enqueue run under the same lock as enqueue and dequeue.
        if (dataChannel.state() == DataChannel.State.OPEN) {
            dataChannel.send(data)
        } else {
            enqueue(data)
        }
    }

    override fun onMessage(buffer: DataChannel.Buffer) { }

    override fun onBufferedAmountChange(previousAmount: Long) { }

    override fun onStateChange() {
        Log.d(TAG,"State changed: ${dataChannel.state()}")
        if (dataChannel.state() == DataChannel.State.OPEN) {
            flushQueue()
        }
    }

    @Synchronized
    private fun enqueue(data: DataChannel.Buffer) {
        queue.add(data)
    }
    @Synchronized
    private fun dequeue(): DataChannel.Buffer? = if (queue.isEmpty()) null else queue.removeFirst()

    /**
     * Takes one buffer at a time from the head of the queue and recurses until dequeue returns
     * null. Each queued buffer adds one stack frame.
     */
    private fun flushQueue() {
        dequeue()?.let {
            dataChannel.send(it)
            flushQueue()
        }
    }

    override fun isDisposed() = disposed

    @Synchronized
    override fun dispose() {
        dataChannel.unregisterObserver()
        dataChannel.dispose()
        disposed = true
    }

}
