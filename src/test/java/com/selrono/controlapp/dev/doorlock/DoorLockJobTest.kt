package com.selrono.controlapp.dev.doorlock

import android.view.View
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.services.security.Part6Demo
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DoorLockJobTest {

    @After
    fun close() = Part6Demo.close()

    /** Job 36: the door lock screen shows the front door lock with its camera; unlock and lock send their requests. */
    @Test
    fun unlockAndLockTheFrontDoor() {
        val screen = Part6Demo.openService(Part6Demo.start(), "SVC_ENV_DOORLOCK", BaseFragmentSlidingActivity::class.java)
        assertTrue(Part6Demo.shows(screen, "Door locked"))
        assertTrue(Screens.visibleTexts(screen.window.decorView).contains("Front Door"))
        assertTrue(Part6Demo.view<View>(screen, R.id.cameraViewContainer).isShown) // its camera preview
        // the home reports the lock's controller connected
        Part6Demo.hostState("global.Front Door Lock.ControlIsConnected", true)
        Screens.waitFor(1_000) { false }

        Part6Demo.view<View>(screen, R.id.unlock_button).performClick()
        assertTrue(Part6Demo.shows(screen, "Door unlocked"))
        assertTrue(Screens.waitFor(3_000) { Part6Demo.sent().contains("Front Door Lock-UnlockDoorLock") })
        Part6Demo.view<View>(screen, R.id.lock_button).performClick()
        assertTrue(Part6Demo.shows(screen, "Door locked"))
        Screens.capture(screen, "job36-door-lock")
        assertTrue(Screens.waitFor(3_000) { Part6Demo.sent().contains("Front Door Lock-LockDoorLock") })
    }

    /** A lock whose controller is not reported connected is not sent anything: the screen says it is not linked. */
    @Test
    fun unlinkedLockShowsNotLinked() {
        val screen = Part6Demo.openService(Part6Demo.start(), "SVC_ENV_DOORLOCK", BaseFragmentSlidingActivity::class.java)
        assertTrue(Part6Demo.shows(screen, "Door locked"))
        Part6Demo.view<View>(screen, R.id.unlock_button).performClick()
        Screens.waitFor(2_000) { false }
        val dialog = (screen as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
            .flatMap { it.childFragmentManager.fragments }.firstOrNull { it.javaClass.simpleName == "SimpleMessageDialogFragment" }
        assertTrue(dialog != null)
        Screens.waitFor(1_000) { false }
        assertFalse(Part6Demo.sent().any { it.endsWith("UnlockDoorLock") })
    }
}
