package com.selrono.controlapp.services.custom

import com.selrono.controlapp.Demo
import com.selrono.controlapp.Screens
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.DemoServices
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RelayJobTest {

    /** Job 32: the Backyard's Relays tile lists its relays; tapping the Fountain powers it on. */
    @Test
    fun relayPowersOn() {
        val relays = HomeScreens.openService(Demo.startHome(), "Backyard", "SVC_ENV_GENERALRELAYCONTROLLEDDEVICE", RelayServiceActivity::class.java)
        val root = relays.window.decorView
        assertTrue(Screens.waitFor { DemoServices.findText(root, "Fountain") != null })
        DemoServices.row(DemoServices.findText(root, "Fountain")!!).performClick()
        assertTrue(Screens.waitFor { DemoServices.sent().any { it.contains("Fountain-Relay") && it.contains("PowerOn") } })
        Screens.capture(relays, "relays")
    }
}
