/*
 * Opens the Living Room's generic service screen from the demo home, taps the Fireplace On command
 * once it is listed, and checks that DemoServices recorded a sent message naming both the room's
 * fireplace device and that command.
 */
package com.selrono.controlapp.dev.customcommands

import com.selrono.controlapp.Demo
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.DemoServices
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomCommandJobTest {

    /** The Living Room's Custom Commands tile lists the room's commands; a command is sent to the home. */
    @Test
    fun sendRoomCommand() {
        val screen = HomeScreens.openService(Demo.startHome(), "Living Room", "SVC_GEN_GENERIC", BaseFragmentSlidingActivity::class.java)
        // The command row can appear after the screen opens, so the tap waits until it is found.
        assertTrue(Screens.waitFor { DemoServices.find(screen, "Fireplace On") != null })
        Screens.tap(DemoServices.find(screen, "Fireplace On")!!)
        assertTrue(Screens.waitFor { DemoServices.sent().any { it.contains("Living Room-Fireplace-Generic_device") && it.contains("Fireplace On") } })
        Screens.capture(screen, "commands")
    }
}
