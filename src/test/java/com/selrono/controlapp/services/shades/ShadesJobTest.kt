package com.selrono.controlapp.services.shades

import com.selrono.controlapp.Demo
import com.selrono.controlapp.Screens
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.DemoServices
import com.selrono.controlapp.services.ServiceActivity
import com.selrono.uielements.SavantToolbar
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShadesJobTest {

    /** Job 29: the Living Room's Shades tile lists the room's shades; All shades lists the rooms, whose toggle opens a room's shades. */
    @Test
    fun roomShadesThenAllShadesOpensTheRoom() {
        val shades = HomeScreens.openService(Demo.startHome(), "Living Room", "SVC_ENV_SHADE", ServiceActivity::class.java)
        assertTrue(Screens.waitFor { DemoServices.find(shades, "Window Shades") != null })
        Screens.capture(shades, "shades-loads")

        Screens.tap((Screens.shown(shades.window.decorView) { it is SavantToolbar } as SavantToolbar).rightText)
        assertTrue(Screens.waitFor { DemoServices.find(shades, "Window Shades") == null && DemoServices.find(shades, "Living Room") != null })
        Screens.tap(DemoServices.findText(DemoServices.row(DemoServices.find(shades, "Living Room")!!), "Closed")!!)
        assertTrue(Screens.waitFor { DemoServices.sent().any { it.contains("__RoomSetShadeLevel") && it.contains("ShadeLevel=100") } })
        assertTrue(Screens.waitFor { DemoServices.findText(DemoServices.row(DemoServices.find(shades, "Living Room")!!), "Open") != null })
        Screens.capture(shades, "shades-rooms")
    }
}
