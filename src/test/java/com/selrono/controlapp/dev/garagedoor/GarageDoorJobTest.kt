package com.selrono.controlapp.dev.garagedoor

import android.view.View
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.services.security.Part6Demo
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GarageDoorJobTest {

    @After
    fun close() = Part6Demo.close()

    /** Job 37: the garage screen shows the garage door with its camera; open and close send their requests. */
    @Test
    fun openAndCloseTheGarageDoor() {
        val screen = Part6Demo.openService(Part6Demo.start(), "SVC_ENV_GARAGE", BaseFragmentSlidingActivity::class.java, "Garage")
        assertTrue(Part6Demo.shows(screen, "Garage door closed"))
        assertTrue(Screens.visibleTexts(screen.window.decorView).contains("Garage Door"))
        assertTrue(Part6Demo.view<View>(screen, R.id.cameraViewContainer).isShown) // its camera preview

        Part6Demo.view<View>(screen, R.id.unlock_button).performClick()
        assertTrue(Part6Demo.shows(screen, "Garage door open"))
        assertTrue(Screens.waitFor(3_000) { Part6Demo.sent().contains("Garage Door Opener-OpenGarageDoor") })
        Part6Demo.view<View>(screen, R.id.lock_button).performClick()
        assertTrue(Part6Demo.shows(screen, "Garage door closed"))
        Screens.capture(screen, "job37-garage-door")
        assertTrue(Screens.waitFor(3_000) { Part6Demo.sent().contains("Garage Door Opener-CloseGarageDoor") })
    }
}
