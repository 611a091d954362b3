package com.selrono.controlapp.services.shades

import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.DemoServices
import com.selrono.controlapp.services.ServiceActivity
import com.selrono.controlapp.utilities.ServicesUtils
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShadesJobTest {

    /** Job 29: a room's toggle opens all its shades; the room then lists its shades. */
    @Test
    fun openRoomShadesThenListThem() {
        val launch = DemoServices.start()
        ServicesUtils.launchHomeService(launch, DemoServices.device("SVC_ENV_SHADE"), null, null, null, null, false, false, false, false)
        val shades = DemoServices.open(launch, ServiceActivity::class.java)
        assertTrue(Screens.waitFor { DemoServices.find(shades, "Living Room") != null })
        val room = DemoServices.row(DemoServices.find(shades, "Living Room")!!)
        DemoServices.findText(room, "Closed")!!.performClick()
        Screens.waitFor(2_000) { DemoServices.sent().any { it.contains("__RoomSetShadeLevel") } }
        println("SENT " + DemoServices.sent().filter { !it.contains("Image Download") })
        assertTrue(DemoServices.sent().any { it.contains("__RoomSetShadeLevel") && it.contains("ShadeLevel=100") })

        // the click throttle is a static of the process: a new process starts without a last click
        com.selrono.elements.utillities.ScreenUtils::class.java.getDeclaredField("mLastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        assertTrue(Screens.waitFor { DemoServices.find(shades, "Open") != null })
        DemoServices.row(DemoServices.find(shades, "Living Room")!!).performClick()
        Screens.waitFor(3_000) { DemoServices.find(shades, "Window Shades") != null }
        println("LOADS " + Screens.capture(shades, "shades-loads"))
        assertTrue(DemoServices.find(shades, "Window Shades") != null)
    }
}
