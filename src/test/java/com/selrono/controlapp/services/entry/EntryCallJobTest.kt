package com.selrono.controlapp.services.entry

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import android.media.AudioManager
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.security.Part6Demo
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Door-entry calls (the SIP stack is the pjsua2 stand-in in stubs/lib). */
@RunWith(RobolectricTestRunner::class)
class EntryCallJobTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @After
    fun close() = Part6Demo.close()

    /** LaunchActivity > Phone Demo > the entry screen (its call service bound), then the door station rings. */
    private fun ringing(): Activity {
        val launch = Part6Demo.start()
        val screen = Part6Demo.openService(launch, "SVC_ENV_ENTRY", EntryActivity::class.java)
        assertTrue(Part6Demo.shows(screen, "Talk"))
        // the home: the door station's call settings, then its ring
        Part6Demo.hostState("Door Station.Entry.EntryConfig", """{"local_sip_call":{"extension":"100","sip_server":"127.0.0.1"}}""")
        Part6Demo.hostState("Door Station.Entry.EntryRingTimeStamp", System.currentTimeMillis() / 1000)
        assertTrue(Part6Demo.shows(screen, "Incoming call from Front Door"))
        return screen
    }

    /** Job 39: the door station rings: the call screen offers to answer; its door button opens the door; the ring ends. */
    @Test
    fun ringShowsTheIncomingCallAndTheDoorOpens() {
        val screen = ringing()
        assertTrue(Screens.visibleTexts(screen.window.decorView).containsAll(listOf("Accept", "Decline")))
        Screens.capture(screen, "job39-entry-ringing")

        assertTrue(Part6Demo.shows(screen, "Open Door"))
        Part6Demo.tap(Part6Demo.find(screen.window.decorView) { it is TextView && it.text == "Open Door" }!!)
        assertTrue(Screens.waitFor(3_000) { Part6Demo.sent().contains("Door Station-OpenDoor") })

        // the ring ends
        Part6Demo.hostState("Door Station.Entry.EntryRingTimeStamp", 0)
        assertTrue(Part6Demo.shows(screen, "Talk"))
    }

    /** Job 39: answering connects the call (speaker on); mute, the call notification's speaker action, hang up. */
    @Test
    fun answerMuteSpeakerAndHangUp() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val audio = app.getSystemService(AudioManager::class.java)
        val screen = ringing()
        Part6Demo.view<View>(screen, R.id.entry_sip_initiate_call_container).performClick()
        assertTrue(Part6Demo.shows(screen, "Call in progress"))
        assertTrue(Part6Demo.shows(screen, "Hang up"))
        assertTrue(Screens.waitFor(2_000) { audio.isSpeakerphoneOn && audio.mode == AudioManager.MODE_IN_COMMUNICATION })
        Screens.capture(screen, "job39-entry-call")

        Part6Demo.view<View>(screen, R.id.entry_sip_microphone).performClick()
        assertTrue(audio.isMicrophoneMute)

        // the call's notification: the user taps its speaker action
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        fun actions() = notifications.allNotifications.flatMap { it.actions?.toList().orEmpty() }
        actions().single { it.title == "Speaker off" }.actionIntent.send()
        assertTrue(Screens.waitFor(2_000) { !audio.isSpeakerphoneOn && actions().any { it.title == "Speaker on" } })

        Part6Demo.view<View>(screen, R.id.entry_sip_end_call_container).performClick()
        assertTrue(Part6Demo.shows(screen, "Talk"))
        assertTrue(Screens.waitFor(2_000) { !audio.isMicrophoneMute && audio.mode == AudioManager.MODE_NORMAL })
    }

    /** Another phone takes the door station's call: this one shows the station in use, can't call, and isn't offered a ring meanwhile. */
    @Test
    fun anotherPhoneOnTheCallShowsTheStationInUse() {
        val screen = ringing()
        Part6Demo.hostState("Door Station.Entry.OnCall", "fedcba9876543210")
        assertTrue(Part6Demo.shows(screen, "Front Door is in use"))
        assertFalse(Part6Demo.view<View>(screen, R.id.entry_sip_initiate_call_container).isClickable)

        Part6Demo.hostState("Door Station.Entry.EntryRingTimeStamp", System.currentTimeMillis() / 1000 + 5)
        Screens.waitFor(1_000) { false }
        assertTrue(Part6Demo.shows(screen, "Front Door is in use"))
        assertFalse(Screens.visibleTexts(screen.window.decorView).contains("Accept"))
    }

    /** Answering while the phone's audio is held elsewhere (focus refused): no call is made and the entry screen closes. */
    @Test
    fun answerWithoutAudioFocusClosesTheScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        shadowOf(app.getSystemService(AudioManager::class.java)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED)
        val screen = ringing()
        Part6Demo.view<View>(screen, R.id.entry_sip_initiate_call_container).performClick()
        assertTrue(Screens.waitFor(5_000) { screen.isFinishing })
        assertFalse(app.getSystemService(AudioManager::class.java).mode == AudioManager.MODE_IN_COMMUNICATION)
    }
}
