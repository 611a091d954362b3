package com.selrono.controlapp.services.entry

import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.AudioManager
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.security.DeviceDemo
import com.selrono.controlapp.settings.Settings
import com.selrono.uielements.views.imagestream.StreamingImageView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.controller.DoorStation
import stubs.host.PermissionDialog

/**
 * Door-entry calls on the controller stand-in's home, whose Door Station (stubs.controller.DoorStation, its call
 * settings in home.json) a visitor rings; the SIP stack is the pjsua2 stand-in in stubs/lib.
 */
@RunWith(RobolectricTestRunner::class)
class EntryCallJobTest {

    @get:Rule val home = Settings.OnController()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val station by lazy { DoorStation(home.controller, "Door Station") }

    private fun shows(screen: Activity, text: String) = Screens.waitFor { Screens.visibleTexts(screen.window.decorView).contains(text) }

    /** LaunchActivity > the stand-in's home > Front Entry's entry screen (its call service bound), then a visitor rings. */
    private fun ringing(): Activity {
        val screen = DeviceDemo.openService(Settings.homeOnController(), "SVC_ENV_ENTRY", EntryActivity::class.java)
        assertTrue(shows(screen, "Talk"))
        station.ring()
        assertTrue(shows(screen, "Incoming call from Front Door"))
        return screen
    }

    /**
     * The door station rings: the call screen shows the station's camera and offers to answer; its door button
     * opens the door; the ring ends.
     */
    @Test
    fun ringShowsTheIncomingCallAndTheDoorOpens() {
        val screen = ringing()
        assertTrue(Screens.visibleTexts(screen.window.decorView).containsAll(listOf("Accept", "Decline")))
        // the camera area, the width of the screen, shows the picture the station's camera sends (not a black box)
        val feed = screen.findViewById<StreamingImageView>(R.id.security_cam_feed)
        assertTrue(Screens.waitFor { feed.cameraBitmap != null && feed.height >= 200 })
        assertTrue(feed.isShown && feed.width >= 400)
        val drawn = Bitmap.createBitmap(feed.width, feed.height, Bitmap.Config.ARGB_8888).also { feed.draw(Canvas(it)) }
        val pixel = drawn.getPixel(feed.width / 4, feed.height / 4)
        assertTrue(Color.alpha(pixel) == 255 && pixel and 0xffffff != 0)
        Screens.capture(screen, "entry-ringing")

        assertTrue(shows(screen, "Open Door"))
        Screens.tap(DeviceDemo.find(screen.window.decorView) { it is TextView && it.text == "Open Door" }!!)
        assertTrue(Screens.waitFor(3_000) { station.doorOpened() })

        // the visitor leaves
        station.endRing()
        assertTrue(shows(screen, "Talk"))
    }

    /** Answering connects the call (speaker on); mute, the call notification's speaker action, hang up. */
    @Test
    fun answerMuteSpeakerAndHangUp() {
        val audio = app.getSystemService(AudioManager::class.java)
        val screen = ringing()
        Screens.tap(screen.findViewById(R.id.entry_sip_initiate_call_container))
        PermissionDialog.allow(screen) // the microphone
        assertTrue(shows(screen, "Call in progress"))
        assertTrue(shows(screen, "Hang up"))
        assertTrue(Screens.waitFor(2_000) { audio.isSpeakerphoneOn && audio.mode == AudioManager.MODE_IN_COMMUNICATION })
        Screens.capture(screen, "entry-call")

        Screens.tap(screen.findViewById(R.id.entry_sip_microphone))
        assertTrue(audio.isMicrophoneMute)

        // the call's notification: the user taps its speaker action
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun actions() = notifications.allNotifications.flatMap { it.actions?.toList().orEmpty() }
        actions().single { it.title == "Speaker off" }.actionIntent.send()
        assertTrue(Screens.waitFor(2_000) { !audio.isSpeakerphoneOn && actions().any { it.title == "Speaker on" } })

        Screens.tap(screen.findViewById(R.id.entry_sip_end_call_container))
        assertTrue(shows(screen, "Talk"))
        assertTrue(Screens.waitFor(2_000) { !audio.isMicrophoneMute && audio.mode == AudioManager.MODE_NORMAL })
    }

    /** Another phone takes the door station's call: this one shows the station in use, can't call, and isn't offered a ring meanwhile. */
    @Test
    fun anotherPhoneOnTheCallShowsTheStationInUse() {
        val screen = ringing()
        station.answeredOn("fedcba9876543210")
        assertTrue(shows(screen, "Front Door is in use"))
        assertFalse(screen.findViewById<View>(R.id.entry_sip_initiate_call_container).isClickable)

        Screens.waitFor(1_000) { false }
        station.ring() // again, a moment later
        Screens.waitFor(1_000) { false }
        assertTrue(shows(screen, "Front Door is in use"))
        assertFalse(Screens.visibleTexts(screen.window.decorView).contains("Accept"))
    }

    /** Answering while the phone's audio is held elsewhere (focus refused): no call is made and the entry screen closes. */
    @Test
    fun answerWithoutAudioFocusClosesTheScreen() {
        shadowOf(app.getSystemService(AudioManager::class.java)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        val screen = ringing()
        Screens.tap(screen.findViewById(R.id.entry_sip_initiate_call_container))
        PermissionDialog.allow(screen)
        assertTrue(Screens.waitFor(5_000) { screen.isFinishing })
        assertFalse(app.getSystemService(AudioManager::class.java).mode == AudioManager.MODE_IN_COMMUNICATION)
    }
}
