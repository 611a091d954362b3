package com.selrono.controlapp.dev.customcommands

import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.services.DemoServices
import com.selrono.controlapp.utilities.ServicesUtils
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomCommandJobTest {

    /** Job 33: the generic device's rooms, then a room's commands; a command is sent to the home. */
    @Test
    fun sendRoomCommand() {
        val launch = DemoServices.start()
        ServicesUtils.launchHomeService(launch, DemoServices.device("SVC_GEN_GENERIC"), null, null, null, null, false, false, false, false)
        val screen = DemoServices.open(launch, BaseFragmentSlidingActivity::class.java)
        assertTrue(Screens.waitFor { DemoServices.find(screen, "Living Room") != null })
        DemoServices.row(DemoServices.find(screen, "Living Room")!!).performClick()
        assertTrue(Screens.waitFor { DemoServices.find(screen, "Fireplace On") != null })
        DemoServices.find(screen, "Fireplace On")!!.performClick()
        assertTrue(Screens.waitFor { DemoServices.sent().any { it.contains("Living Room-Fireplace-Generic_device") && it.contains("Fireplace On") } })
        Screens.capture(screen, "commands")
    }
}
