package com.selrono.controlapp.services.shades

import android.view.View
import android.widget.SeekBar
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.DemoServices
import com.selrono.controlapp.services.ServiceActivity
import com.selrono.controlapp.settings.Settings
import com.selrono.core.connection.SavantMessages
import com.selrono.uielements.SavantToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.controller.HomeController

@RunWith(RobolectricTestRunner::class)
class ShadesJobTest {

    /**
     * The Living Room's Shades tile lists the room's shades; All shades lists the rooms as their shades stand
     * (the Living Room's and the Master Bedroom's are partly up), and a room's toggle closes the room's shades.
     */
    @Test
    fun roomShadesThenAllShadesClosesARoom() {
        val shades = HomeScreens.openService(Demo.startHome(), "Living Room", "SVC_ENV_SHADE", ServiceActivity::class.java)
        assertTrue(Screens.waitFor { DemoServices.find(shades, "Window Shades") != null })
        Screens.capture(shades, "shades-loads")

        Screens.tap((Screens.shown(shades.window.decorView) { it is SavantToolbar } as SavantToolbar).rightText)
        assertTrue(Screens.waitFor { DemoServices.find(shades, "Window Shades") == null && DemoServices.find(shades, "Master Bedroom") != null })
        assertTrue("rooms open", Screens.waitFor { toggle(shades, "Living Room", "Open") != null && toggle(shades, "Master Bedroom", "Open") != null })
        Screens.tap(toggle(shades, "Master Bedroom", "Open")!!)
        assertTrue(Screens.waitFor { DemoServices.sent().any { it.contains("__RoomSetShadeLevel") && it.contains("ShadeLevel=0") } })
        assertTrue("Blackout and Sheers closed", Screens.waitFor { listOf("2_1", "2_2").all {
            SavantMessages.getDoubleValue(Savant.states.getContentStateValue("Bedroom Shades.Shade_controller.ShadeLevel_$it")) == 0.0 } })
        assertTrue("Master Bedroom closed", Screens.waitFor { toggle(shades, "Master Bedroom", "Closed") != null })
        Screens.capture(shades, "shades-rooms")
    }

    /**
     * On the controller stand-in: Window Shades' bar and Patio Door's Close move those shades, the home reads its
     * shades open; the Living Room reads Open (Window Shades partly up); its toggle closes them all, and once the Master
     * Bedroom's toggle closes its shades too, the home reads them closed.
     */
    @Test
    fun allShadesClosesARoomOnTheController() {
        val controller = HomeController.start(HomeController.Settings().apply { webSocketPort = 0 })
        try {
            val shades = HomeScreens.openService(Settings.homeOnController(), "Living Room", "SVC_ENV_SHADE", ServiceActivity::class.java)
            assertTrue(Screens.waitFor { DemoServices.find(shades, "Window Shades") != null })
            Screens.drag(DemoServices.row(DemoServices.find(shades, "Window Shades")!!).findViewById(R.id.seek_bar), 40)
            Screens.tap(DemoServices.findText(DemoServices.row(DemoServices.find(shades, "Patio Door")!!), "Close")!!)
            assertTrue("Window Shades at 40, Patio Door closed", Screens.waitFor {
                controller.getState("Living Room Shades.Shade_controller.ShadeLevel_1_1") == 40 &&
                    controller.getState("Living Room Shades.Shade_controller.ShadeLevel_1_2") == 0 })
            assertTrue("home's shades open", Screens.waitFor { Savant.states.globalValues.globalShadeStatus })
            Screens.tap((Screens.shown(shades.window.decorView) { it is SavantToolbar } as SavantToolbar).rightText)
            assertTrue("Living Room open", Screens.waitFor { toggle(shades, "Living Room", "Open") != null })
            Screens.tap(toggle(shades, "Living Room", "Open")!!)
            assertTrue("Window Shades and Patio Door closed", Screens.waitFor { listOf("1_1", "1_2").all {
                controller.getState("Living Room Shades.Shade_controller.ShadeLevel_$it") == 0 } })
            assertTrue("Living Room closed", Screens.waitFor { toggle(shades, "Living Room", "Closed") != null })
            Screens.tap(toggle(shades, "Master Bedroom", "Open")!!)
            assertTrue("home's shades closed", Screens.waitFor { !Savant.states.globalValues.globalShadeStatus })
        } finally {
            Savant.control.disconnect()
            controller.close()
        }
    }

    /** The toggle of [room]'s row in the rooms list when it reads [text]. */
    private fun toggle(shades: ServiceActivity, room: String, text: String) =
        DemoServices.find(shades, room)?.let { DemoServices.findText(DemoServices.row(it), text) }

    /** A tap on a shade's row moves it to the other end (the open Sheers close); Closed and Open stand at its bar's ends. */
    @Test
    fun rowTapMovesTheShadeToTheOtherEnd() {
        val shades = HomeScreens.openService(Demo.startHome(), "Master Bedroom", "SVC_ENV_SHADE", ServiceActivity::class.java)
        assertTrue(Screens.waitFor { DemoServices.find(shades, "Sheers") != null })
        val row = DemoServices.row(DemoServices.find(shades, "Sheers")!!)
        val bar = row.findViewById<SeekBar>(R.id.seek_bar)
        fun x(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[0]
        assertTrue("Closed and Open at the bar's ends", x(DemoServices.findText(row, "Closed")!!) < x(bar) &&
            x(DemoServices.findText(row, "Open")!!) >= x(bar) + bar.width)
        Screens.tap(row.findViewById(R.id.row_layout))
        assertTrue("Sheers closed", Screens.waitFor { SavantMessages.getDoubleValue(Savant.states.getContentStateValue("Bedroom Shades.Shade_controller.ShadeLevel_2_2")) == 0.0 })
        assertEquals(0, bar.progress)
        Screens.capture(shades, "shades-bedroom")
    }
}
