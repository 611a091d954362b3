package com.selrono.controlapp.dev.garagedoor

import android.view.View
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.security.Part6Demo
import com.selrono.controlapp.settings.Settings
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1400dp")
class GarageDoorJobTest {

    @get:Rule
    val home = Settings.OnController()

    /** The screen shows [status] once the opener answered, and still after the 3 s in which it shows what it sent. */
    private fun keeps(screen: BaseFragmentSlidingActivity, status: String) {
        assertTrue(Screens.waitFor(5_000) { home.controller.getState("Garage Door Opener.GarageDoor.GarageDoorStatus_1") == status })
        Screens.waitFor(4_000) { false }
        assertTrue(Part6Demo.shows(screen, "Garage door ${status.lowercase()}"))
    }

    /** Job 37 on the controller stand-in: the garage door opens and closes; the screen keeps what the opener answers. */
    @Test
    fun openAndCloseTheGarageDoor() {
        val screen = HomeScreens.openService(Settings.homeOnController(), "Garage", "SVC_ENV_GARAGE", BaseFragmentSlidingActivity::class.java)
        assertTrue(Part6Demo.shows(screen, "Garage door closed"))
        assertTrue(Screens.visibleTexts(screen.window.decorView).contains("Garage Door"))
        assertTrue(Part6Demo.view<View>(screen, R.id.cameraViewContainer).isShown) // its camera preview

        Part6Demo.view<View>(screen, R.id.unlock_button).performClick()
        keeps(screen, "Open")
        Part6Demo.view<View>(screen, R.id.lock_button).performClick()
        keeps(screen, "Closed")
        Screens.capture(screen, "job37-garage-door")
    }
}
