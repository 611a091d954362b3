package com.selrono.controlapp.dev.garagedoor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.settings.Settings
import com.selrono.uielements.views.imagestream.StreamingImageView
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GarageDoorJobTest {

    @get:Rule
    val home = Settings.OnController()

    private fun shows(screen: BaseFragmentSlidingActivity, text: String) =
        Screens.waitFor { Screens.visibleTexts(screen.window.decorView).contains(text) }

    /** The screen shows [status] once the opener answered, and still after the 3 s in which it shows what it sent. */
    private fun keeps(screen: BaseFragmentSlidingActivity, status: String) {
        assertTrue(Screens.waitFor(5_000) { home.controller.getState("Garage Door Opener.GarageDoor.GarageDoorStatus_1") == status })
        Screens.waitFor(4_000) { false }
        assertTrue(shows(screen, "Garage door ${status.lowercase()}"))
    }

    /**
     * On the controller stand-in: the garage door, under its camera's picture, opens and closes; the screen keeps
     * what the opener answers.
     */
    @Test
    fun openAndCloseTheGarageDoor() {
        val screen = HomeScreens.openService(Settings.homeOnController(), "Garage", "SVC_ENV_GARAGE", BaseFragmentSlidingActivity::class.java)
        assertTrue(shows(screen, "Garage door closed"))
        assertTrue(Screens.visibleTexts(screen.window.decorView).contains("Garage Door"))
        // its camera's box, the width of the screen, shows the picture the camera sends (not a black box)
        val stream = screen.findViewById<StreamingImageView>(R.id.cameraStreamView)
        assertTrue(Screens.waitFor { stream.cameraBitmap != null })
        assertTrue(screen.findViewById<View>(R.id.cameraViewContainer).isShown && stream.width >= 400 && stream.height >= 200)
        val drawn = Bitmap.createBitmap(stream.width, stream.height, Bitmap.Config.ARGB_8888).also { stream.draw(Canvas(it)) }
        val pixel = drawn.getPixel(stream.width / 4, stream.height / 4)
        assertTrue(Color.alpha(pixel) == 255 && pixel and 0xffffff != 0)

        Screens.tap(screen.findViewById(R.id.unlock_button))
        keeps(screen, "Open")
        Screens.tap(screen.findViewById(R.id.lock_button))
        keeps(screen, "Closed")
        Screens.capture(screen, "garage-door")

        // a tap on the picture opens the camera full screen, where its stream shows
        Screens.tap(stream)
        val full = Demo.open(screen, BaseFragmentSlidingActivity::class.java)
        val fullStream = full.findViewById<StreamingImageView>(R.id.cameraStreamView)
        assertTrue(Screens.waitFor { fullStream.cameraBitmap != null && fullStream.width >= 400 })
        val frame = Bitmap.createBitmap(fullStream.width, fullStream.height, Bitmap.Config.ARGB_8888).also { fullStream.draw(Canvas(it)) }
        val centre = frame.getPixel(fullStream.width / 4, fullStream.height / 2 - fullStream.width * 9 / 64)
        assertTrue(Color.alpha(centre) == 255 && centre and 0xffffff != 0)
        Screens.capture(full, "garage-camera-full-screen")
    }
}
