package com.selrono.controlapp.dev.ring

import android.media.AudioManager
import android.view.View
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.security.DeviceDemo
import com.selrono.data.async.AppDispatchers
import com.selrono.uielements.SavantToolbar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SessionDescription
import stubs.cloud.CloudStandIn
import stubs.controller.HomeController
import stubs.host.PermissionDialog

/** On a cloud home: the cloud stand-in's account, whose home is the controller stand-in's. */
@RunWith(RobolectricTestRunner::class)
class RingLiveViewCloudTest {
    private val cloud = CloudStandIn.startForSetting()
    /** The controller stand-in's home, whose user sam signs in with his cloud account. */
    private val controller = HomeController.start(HomeController.Settings().apply { webSocketPort = 0; restPort = 0 })

    @After
    fun close() {
        DeviceDemo.close()
        Savant.control.disconnect()
        controller.close()
        cloud.stop()
    }

    /**
     * Landing > Sign in > the cloud home's card connects; the door station's camera feed opens the Ring live view,
     * which starts its session with the cloud (the home's linked doorbell answers the offer) and connects; Talk starts the
     * call with the microphone on, and the microphone button mutes it.
     */
    @Test
    fun liveViewStartsItsSessionWithTheCloudAndTalks() {
        val screen = DeviceDemo.openCloudEntry(cloud, controller)
        PermissionDialog.allow(screen) // the live view asks for the microphone
        // connected: the stream plays (its video history button shows), no retry is offered and talk can be tapped
        val view = { screen.supportFragmentManager.fragments.filterIsInstance<RingCallFragment>().firstOrNull()?.view }
        assertTrue("connected", Screens.waitFor(15_000) {
            DeviceDemo.layout(screen)
            view()?.run { findViewById<SavantToolbar>(R.id.toolbar).rightIcon.isShown && !findViewById<View>(R.id.refreshButton).isShown &&
                findViewById<View>(R.id.positiveButton).isClickable } == true
        })
        Screens.capture(screen, "ring-live-view-connected")
        assertNull("a button without text", Screens.shown(screen.window.decorView) { it is Button && it.text.isBlank() })

        Screens.tap(view()!!.findViewById(R.id.positiveButton))
        assertTrue("on the call", DeviceDemo.shows(screen, screen.getString(R.string.entry_hangup)))
        val audio = screen.getSystemService(AudioManager::class.java)
        assertFalse(audio.isMicrophoneMute)
        Screens.capture(screen, "ring-live-view-talking")
        Screens.tap(view()!!.findViewById(R.id.microphoneButton))
        assertTrue("muted", DeviceDemo.shows(screen, screen.getString(R.string.mute_off)))
        assertTrue(audio.isMicrophoneMute)
    }

    /**
     * A connection that drops for a moment (DISCONNECTED) and comes back (CONNECTED) is Ready again with the doorbell's
     * video and audio.
     */
    @Test
    fun aConnectionThatDropsAndRecoversKeepsItsVideoAndAudio() {
        val client = RingClient("camera", "component", "home", false,
            AppDispatchers(Dispatchers.IO, Dispatchers.Default, Dispatchers.Main), ApplicationProvider.getApplicationContext())
        val observer = client.ConnectionObserver()
        val connection = PeerConnectionFactory.builder().createPeerConnectionFactory()
            .createPeerConnection(PeerConnection.RTCConfiguration(emptyList()), observer)!!
        connection.setLocalDescription(client.SdpObserverWrapper(SessionDescription.Type.OFFER),
            SessionDescription(SessionDescription.Type.OFFER, "v=0\r\n"))
        connection.setRemoteDescription(client.SdpObserverWrapper(SessionDescription.Type.ANSWER), SessionDescription(SessionDescription.Type.ANSWER,
            "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\na=sendonly\r\na=msid:doorbell audio\r\n" +
                "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:1\r\na=sendonly\r\na=msid:doorbell video\r\n"))
        client.observeState().filter { it is RingClientState.Ready }.timeout(5, TimeUnit.SECONDS).blockingFirst()

        observer.onConnectionChange(PeerConnection.PeerConnectionState.DISCONNECTED)
        observer.onConnectionChange(PeerConnection.PeerConnectionState.CONNECTED)
        val ready = client.observeState().blockingFirst() as RingClientState.Ready
        assertEquals(1, ready.videoTracks.size)
        assertEquals(1, ready.audioTracks.size)
        connection.dispose()
    }
}
