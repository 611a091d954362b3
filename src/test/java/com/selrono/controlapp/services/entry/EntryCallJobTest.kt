package com.selrono.controlapp.services.entry

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.selrono.controlapp.Screens
import com.selrono.controlapp.entry.EntryCallService
import com.selrono.controlapp.services.security.Part6Demo
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EntryCallJobTest {

    @After
    fun close() = Part6Demo.close()

    private fun find(v: View, match: (View) -> Boolean): View? {
        if (match(v)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), match)?.let { return it }
        return null
    }

    /** Job 39: the door station rings: the call screen offers to answer; its door button opens the door; the ring ends. */
    @Test
    fun ringShowsTheIncomingCallAndTheDoorOpens() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val launch = Part6Demo.start()
        // the system runs the app's call service when the entry screen binds it
        val service = Robolectric.buildService(EntryCallService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, EntryCallService::class.java), service.onBind(Intent()))

        val screen = Part6Demo.openService(launch, "SVC_ENV_ENTRY", EntryActivity::class.java)
        assertTrue(Part6Demo.shows(screen, "Entry talk"))
        // the home: the door station's call settings, then its ring
        Part6Demo.hostState("Door Station.Entry.EntryConfig", """{"local_sip_call":{"extension":"100","sip_server":"127.0.0.1"}}""")
        Part6Demo.hostState("Door Station.Entry.EntryRingTimeStamp", System.currentTimeMillis() / 1000)
        assertTrue(Part6Demo.shows(screen, "Incoming call from: Front Door"))
        assertTrue(Screens.visibleTexts(screen.window.decorView).containsAll(listOf("Entry accept", "Entry decline")))
        Screens.capture(screen, "job39-entry-ringing")

        assertTrue(Part6Demo.shows(screen, "Open Door"))
        val openDoor = find(screen.window.decorView) { it is TextView && it.text == "Open Door" }!!
        val t = SystemClock.uptimeMillis()
        openDoor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        openDoor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertTrue(Screens.waitFor(3_000) { Part6Demo.sent().contains("Door Station-OpenDoor") })

        // the ring ends
        Part6Demo.hostState("Door Station.Entry.EntryRingTimeStamp", 0)
        assertTrue(Part6Demo.shows(screen, "Entry talk"))
    }
}
