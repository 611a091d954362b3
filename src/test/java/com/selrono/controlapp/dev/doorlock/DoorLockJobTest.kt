package com.selrono.controlapp.dev.doorlock

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.security.DeviceDemo
import com.selrono.controlapp.settings.Settings
import com.selrono.uielements.views.imagestream.StreamingImageView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DoorLockJobTest {

    @get:Rule
    val home = Settings.OnController()

    private fun open(homeScreen: HomeActivity) =
        HomeScreens.openService(homeScreen, "Front Entry", "SVC_ENV_DOORLOCK", BaseFragmentSlidingActivity::class.java)

    private fun shows(screen: BaseFragmentSlidingActivity, text: String) =
        Screens.waitFor { Screens.visibleTexts(screen.window.decorView).contains(text) }

    /** The screen shows [status] once the lock answered, and still after the 3 s in which it shows what it sent. */
    private fun keeps(screen: BaseFragmentSlidingActivity, status: String) {
        assertTrue(Screens.waitFor(5_000) { home.controller.getState(STATUS) == status })
        Screens.waitFor(4_000) { false }
        assertTrue(shows(screen, "Door ${status.lowercase()}"))
    }

    /**
     * On the controller stand-in: the front door lock, linked, shows its camera's picture above it, unlocks and
     * locks; the screen keeps what the lock answers.
     */
    @Test
    fun unlockAndLockTheFrontDoor() {
        val screen = open(Settings.homeOnController())
        assertTrue(shows(screen, "Door locked"))
        assertTrue(Screens.visibleTexts(screen.window.decorView).contains("Front Door"))
        // its camera's box, the width of the screen, shows the picture the camera sends (not a black box)
        val stream = screen.findViewById<StreamingImageView>(R.id.cameraStreamView)
        assertTrue(Screens.waitFor { stream.cameraBitmap != null })
        assertTrue(screen.findViewById<View>(R.id.cameraViewContainer).isShown && stream.width >= 400 && stream.height >= 200)
        val drawn = Bitmap.createBitmap(stream.width, stream.height, Bitmap.Config.ARGB_8888).also { stream.draw(Canvas(it)) }
        val pixel = drawn.getPixel(stream.width / 4, stream.height / 4)
        assertTrue(Color.alpha(pixel) == 255 && pixel and 0xffffff != 0)

        Screens.tap(screen.findViewById(R.id.unlock_button))
        keeps(screen, "Unlocked")
        Screens.tap(screen.findViewById(R.id.lock_button))
        keeps(screen, "Locked")
        Screens.capture(screen, "door-lock")
    }

    /** The demo does not report the lock's controller connected: Unlock sends nothing and says the lock is not linked. */
    @Test
    fun unlinkedLockShowsNotLinked() {
        val screen = open(Demo.startHome())
        assertTrue(shows(screen, "Door locked"))
        Screens.tap(screen.findViewById(R.id.unlock_button))
        Screens.waitFor(2_000) { false }
        val dialog = (screen as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
            .flatMap { it.childFragmentManager.fragments }.firstOrNull { it.javaClass.simpleName == "SimpleMessageDialogFragment" }
        assertTrue(dialog != null)
        Screens.waitFor(1_000) { false }
        assertFalse(DeviceDemo.sent().any { it.endsWith("UnlockDoorLock") })
    }

    private companion object {
        const val STATUS = "Front Door Lock.DoorLock.DoorLockStatus_1"
    }
}
