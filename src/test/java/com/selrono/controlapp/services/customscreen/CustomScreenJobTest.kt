/*
 * Opens the Living Room's custom screen from the demo home, taps its On button, checks that the
 * sent messages include the fireplace's On request, then captures the screen.
 */
package com.selrono.controlapp.services.customscreen

import com.selrono.controlapp.Demo
import com.selrono.controlapp.Screens
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.DemoServices
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomScreenJobTest {

    /** The Living Room's Custom Screens tile opens its custom screen; its Fireplace "On" button sends its request. */
    @Test
    fun theaterButtonSendsRequest() {
        val screen = HomeScreens.openService(Demo.startHome(), "Living Room", "SVC_ENV_BOS", CustomScreenActivity::class.java)
        val root = screen.window.decorView
        // The button is found by its text, so the test waits until the screen has built it before
        // tapping.
        assertTrue(Screens.waitFor { DemoServices.findText(root, "On") != null })
        Screens.tap(DemoServices.findText(root, "On")!!)
        // The device's name and the command must both appear in the same sent message.
        assertTrue(Screens.waitFor { DemoServices.sent().any { it.contains("Living Room-Fireplace-Generic_device") && it.contains("Fireplace On") } })
        Screens.capture(screen, "custom-screen")
    }
}
