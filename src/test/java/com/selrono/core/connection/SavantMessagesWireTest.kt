/*
 * Sends a StateSet through a SavantTransport that has no network and keeps the packed bytes. It
 * feeds those bytes back, plain and gzipped, through decodeMessage and checks that both decode to
 * the same map. A separate test feeds frames straight into SavantConnection.onFrame to check which
 * listener each URI reaches, and that a request's result is delivered once.
 */
package com.selrono.core.connection

import androidx.test.core.app.ApplicationProvider
import com.selrono.controlapp.Screens
import com.selrono.core.discovery.SavantHome
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.util.Collections
import java.util.zip.GZIPOutputStream

/**
 * The wire form of the session's messages: a MessageWrapper map packed by the transport, read back from a
 * plain or gzipped MessagePack frame (other frames are file data), and the messages the URI makes of it.
 */
@RunWith(RobolectricTestRunner::class)
class SavantMessagesWireTest {

    /**
     * The transport callbacks fill these lists while the test thread polls them in waitFor, hence
     * the synchronized wrappers. The binary list is read right after receive with no wait, so that
     * check needs file data delivered on the calling thread.
     */
    private val sent = Collections.synchronizedList(mutableListOf<ByteArray>())
    private val decoded = Collections.synchronizedList(mutableListOf<Any>())
    private val binary = mutableListOf<ByteArray>()

    /**
     * internalSend captures the packed frame instead of writing it anywhere, and onMessageDecoded
     * captures the decoded object. receive exposes the protected decodeMessage.
     */
    private val transport = object : SavantTransport() {
        override fun connect() {}
        override fun disconnect() {}
        override fun isConnected() = true
        override fun sendBinary(data: ByteArray, sendOnCurrentThread: Boolean) {}
        override fun internalSend(rawMessage: ByteArray) { sent.add(rawMessage) }
        override fun onMessageDecoded(obj: Any) { decoded.add(obj) }
        fun receive(data: ByteArray) = decodeMessage(data)
    }.apply {
        setListener(object : SavantTransport.Listener {
            override fun onConnect() {}
            override fun onMessage(obj: Any?) {}
            override fun onBinaryData(binaryData: ByteArray) { binary.add(binaryData) }
            override fun onDisconnect(code: Int, reason: String?) {}
            override fun onError(error: Exception?) {}
        })
    }

    @Test
    fun stateSetSurvivesTheWireInPlainAndGzippedFrames() {
        // 5 fits in 32 bits, but 5 000 000 000 is past Int.MAX_VALUE (2 147 483 647), so it must
        // come back as a Long. The rest cover a double, a boolean and a mixed list.
        val value = hashMapOf("level" to 5, "big" to 5_000_000_000L, "ratio" to 2.5, "on" to true, "items" to arrayListOf("a", 7))
        val wrapper = SavantMessages.MessageWrapper().apply {
            URIString = SavantMessages.stateURI("set")
            addMessage(SavantMessages.StateSet().apply { state = "Kitchen.Settings"; this.value = value })
        }
        transport.send(wrapper.toMap())
        assertTrue(Screens.waitFor { sent.size == 1 })
        val frame = sent[0]
        // The same frame, gzipped, must decode to an equal map.
        val gzipped = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(frame) } }.toByteArray()
        transport.receive(frame)
        transport.receive(gzipped)
        assertTrue(Screens.waitFor { decoded.size == 2 })

        for (map in decoded) {
            @Suppress("UNCHECKED_CAST")
            val messages = SavantMessages.MessageWrapper(map as Map<Any, Any>).messageList
            // single() fails if the wrapper reads back no message or more than one.
            val set = messages.single() as SavantMessages.StateSet
            assertEquals("Kitchen.Settings", set.state)
            // small integers read back as Integer, those past 32 bits as Long
            assertEquals(value, set.value)
        }

        // a frame that is no MessagePack (a file chunk) goes to the binary listener as it is
        val chunk = byteArrayOf(0x01, 0x02, 0x03)
        transport.receive(chunk)
        assertArrayEquals(chunk, binary.single())
    }

    @Test
    fun framesReachTheListenerTheirUriNames() {
        // Port 1 is never connected to. Frames are handed to onFrame directly.
        val home = SavantHome().apply { hostName = "127.0.0.1"; port = 1; scheme = "wss"; hostUID = "demo" }
        val device = ConnectionDevice.builder().name("Test phone").communicationProtocol("phone", "2.0").build()
        val connection = SavantConnection(ApplicationProvider.getApplicationContext(), home, device, null)
        val updates = mutableListOf<SavantMessages.StateUpdate>()
        val results = mutableListOf<SavantMessages.MessageBase>()
        connection.setStateListener { updates.add(it) }

        connection.onFrame(mapOf("URI" to "state/update", "messages" to arrayListOf(mapOf("state" to "Kitchen.IsMuted", "value" to true))))
        connection.onFrame(mapOf("URI" to "dis/lighting/update", "messages" to arrayListOf(mapOf("state" to "level.room", "value" to 40))))
        // A plain state/update gives no disApp. The dis/lighting/update URI gives "lighting", the
        // segment between "dis/" and "/update".
        assertEquals(listOf("Kitchen.IsMuted" to null, "level.room" to "lighting"), updates.map { it.state to it.disApp })

        // a result (here a text frame) goes to the listener of its request, once
        val request = SavantMessages.ServiceRequest().apply { zone = "Kitchen"; request = "PowerOff" }
        connection.sendServiceRequest(request, SavantConnection.ResultListener<SavantMessages.MessageBase> { results.add(it) })
        // The reply is JSON text rather than a map. It carries the requestId that the
        // ServiceRequest holds, which is how it is matched to the listener.
        val reply = """{"URI":"service/request","messages":[{"requestId":"${request.requestId}","response":{"ok":true}}]}"""
        connection.onFrame(reply)
        // The same reply a second time must not reach the listener again; single() below fails on
        // a second result.
        connection.onFrame(reply)
        assertEquals(request.requestId, (results.single() as SavantMessages.ServiceResult).requestId)
    }
}
