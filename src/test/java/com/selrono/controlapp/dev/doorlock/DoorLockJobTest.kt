package com.selrono.controlapp.dev.doorlock

import android.view.View
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.security.Part6Demo
import com.selrono.controlapp.settings.Settings
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1400dp")
class DoorLockJobTest {

    @get:Rule
    val home = Settings.OnController()

    private fun open(homeScreen: HomeActivity) =
        HomeScreens.openService(homeScreen, "Front Entry", "SVC_ENV_DOORLOCK", BaseFragmentSlidingActivity::class.java)

    /** The screen shows [status] once the lock answered, and still after the 3 s in which it shows what it sent. */
    private fun keeps(screen: BaseFragmentSlidingActivity, status: String) {
        assertTrue(Screens.waitFor(5_000) { home.controller.getState(STATUS) == status })
        Screens.waitFor(4_000) { false }
        assertTrue(Part6Demo.shows(screen, "Door ${status.lowercase()}"))
    }

    /** Job 36 on the controller stand-in: the front door lock, linked, unlocks and locks; the screen keeps what the lock answers. */
    @Test
    fun unlockAndLockTheFrontDoor() {
        val screen = open(Settings.homeOnController())
        assertTrue(Part6Demo.shows(screen, "Door locked"))
        assertTrue(Screens.visibleTexts(screen.window.decorView).contains("Front Door"))
        assertTrue(Part6Demo.view<View>(screen, R.id.cameraViewContainer).isShown) // its camera preview

        Part6Demo.view<View>(screen, R.id.unlock_button).performClick()
        keeps(screen, "Unlocked")
        Part6Demo.view<View>(screen, R.id.lock_button).performClick()
        keeps(screen, "Locked")
        Screens.capture(screen, "job36-door-lock")
    }

    /** The demo does not report the lock's controller connected: Unlock sends nothing and says the lock is not linked. */
    @Test
    fun unlinkedLockShowsNotLinked() {
        val screen = open(Demo.startHome())
        assertTrue(Part6Demo.shows(screen, "Door locked"))
        Part6Demo.view<View>(screen, R.id.unlock_button).performClick()
        Screens.waitFor(2_000) { false }
        val dialog = (screen as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
            .flatMap { it.childFragmentManager.fragments }.firstOrNull { it.javaClass.simpleName == "SimpleMessageDialogFragment" }
        assertTrue(dialog != null)
        Screens.waitFor(1_000) { false }
        assertFalse(Part6Demo.sent().any { it.endsWith("UnlockDoorLock") })
    }

    private companion object {
        const val STATUS = "Front Door Lock.DoorLock.DoorLockStatus_1"
    }
}
