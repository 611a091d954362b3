package com.selrono.core.connection

import androidx.test.core.app.ApplicationProvider
import com.selrono.controlapp.Screens
import com.selrono.core.discovery.SavantHome
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.controller.HomeController
import kotlin.math.abs

/**
 * The session handshake with a home controller, as SavantConnection writes and reads it:
 * devicePresent -> deviceRecognized (host UID, host time) -> credentials asked ->
 * authenticationRequest -> authenticationResponse; a wrong password is refused and asked again.
 */
@RunWith(RobolectricTestRunner::class)
class SavantConnectionHandshakeTest {

    private lateinit var controller: HomeController
    private lateinit var connection: SavantConnection
    private val credentialRequests = mutableListOf<Int>()
    private var connected = false

    @Before
    fun setUp() {
        // Each port is set to 0, so the home below takes the port actually in use from
        // controller.webSocketPort rather than from a fixed number.
        controller = HomeController.start(HomeController.Settings().apply { webSocketPort = 0; restPort = 0; discoveryPort = 0 })
        val home = SavantHome().apply {
            hostName = "127.0.0.1"
            port = controller.webSocketPort
            scheme = "wss"
            // The home carries the controller's own UID, so the UID the connection reads from
            // deviceRecognized can be compared with it later.
            hostUID = controller.hostUID
        }
        val device = ConnectionDevice.builder().name("Test phone").communicationProtocol("phone", "2.0").build()
        connection = SavantConnection(ApplicationProvider.getApplicationContext(), home, device, null)
        // Only the fifth argument, the reason, is kept: 0 for the first request and 1 after a
        // refusal. The list's size counts the requests.
        connection.setAuthListener { _, _, _, _, reason, _ -> credentialRequests.add(reason) }
        connection.setStatusListener(object : SavantConnection.StatusListener {
            override fun onConnect() { connected = true }
            override fun onDisconnect(code: Int, reason: String?) {}
            override fun onError(ex: Exception?) {}
        })
    }

    @After
    fun tearDown() {
        // The connection is closed before the controller it talks to.
        connection.disconnect()
        controller.close()
    }

    @Test
    fun handshakeAsksForCredentialsRefusesWrongPasswordAndAcceptsRightOne() {
        connection.connect()
        // The test fails here if waitFor gives false, that is, if no credential request ever
        // arrives.
        assertTrue(Screens.waitFor { credentialRequests.isNotEmpty() })
        // deviceRecognized was read: the host's UID and its time (milliseconds, sent as text)
        assertEquals(controller.hostUID, connection.hostUID)
        assertNotNull(connection.hostTime)
        // The host time must lie within 60 000 ms of this machine's clock. A time read in the
        // wrong unit, for example seconds taken as milliseconds, would land decades away and fail.
        assertTrue(abs(connection.hostTime.timeInMillis - System.currentTimeMillis()) < 60_000)
        assertEquals(0, credentialRequests[0])
        assertTrue(connection.isAuthenticationNeeded)

        connection.tryCredentials("owner", "wrong", null, false)
        assertTrue(Screens.waitFor { credentialRequests.size == 2 })
        assertEquals(1, credentialRequests[1])
        // A refused password must not report a connection.
        assertFalse(connected)

        connection.tryCredentials("owner", "owner-pass", null, false)
        assertTrue(Screens.waitFor { connected })
        assertTrue(connection.isConnected)
        // The token exists only once the right password was accepted.
        assertNotNull(connection.hostToken)
    }
}
