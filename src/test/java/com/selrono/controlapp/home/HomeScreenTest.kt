/*
 * Checks the home screen's room grid, both on the demo home and on a started HomeController. The
 * room list is read from the grid's adapter rather than from views, so rooms that are scrolled off
 * screen count too. Group filtering and temperatures are read from shown views. The controller
 * test cleans up in finally, disconnecting Savant.control before closing the controller, so a
 * failed assertion still releases both.
 */
package com.selrono.controlapp.home

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.Savant
import com.selrono.controlapp.rooms.RoomMenuAdapter
import com.selrono.controlapp.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.controller.HomeController

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {

    /**
     * getItem covers every adapter position, not only laid-out rows, so this returns all rooms in
     * adapter order.
     */
    private fun roomNames(home: HomeActivity): List<String> {
        val adapter = home.findViewById<RecyclerView>(R.id.rooms_grid).adapter as RoomMenuAdapter
        return (0 until adapter.itemCount).map { adapter.getItem(it).room.name }
    }

    /** The home lists the demo rooms; picking a room group shows only that group's rooms. */
    @Test
    fun homeListsRoomsAndFiltersByGroup() {
        val home = Demo.startHome()
        // Rooms arrive asynchronously, so the test waits up to 20 s for exactly six. The next line
        // checks four of them by name.
        assertTrue(Screens.waitFor(20_000) { roomNames(home).size == 6 })
        assertTrue(roomNames(home).containsAll(listOf("Living Room", "Kitchen", "Garage", "Backyard")))
        Screens.capture(home, "home-rooms")

        Screens.tap(home.findViewById<TextView>(R.id.group_selector))
        val groups = home.findViewById<RecyclerView>(R.id.group_recyler)
        // childCount counts only laid-out group rows, so all four groups must fit on screen.
        assertTrue(Screens.waitFor { groups.childCount == 4 })
        Screens.capture(home, "home-groups")
        // first throws if no group row reads "Outside".
        val outside = (0 until groups.childCount).map { groups.getChildAt(it) as TextView }.first { it.text == "Outside" }
        Screens.tap(outside)
        val grid = home.findViewById<RecyclerView>(R.id.rooms_grid)
        // Filtering is proven both ways: both outside rooms are shown and both inside rooms are
        // gone from the grid's visible texts.
        assertTrue(Screens.waitFor { Screens.visibleTexts(grid).let { it.containsAll(listOf("Garage", "Backyard")) && "Kitchen" !in it && "Living Room" !in it } })
        assertEquals("Outside", home.findViewById<TextView>(R.id.group_selector).text.toString())
    }

    /** The climate tile of a room's services row shows the room's temperature (its zone's thermostat). */
    @Test
    fun roomTilesShowTheirRoomsTemperatures() {
        val home = Demo.startHome()
        // The expected values follow the room order in temperatures: Living Room 71, Kitchen 71,
        // Master Bedroom 69.
        assertTrue(Screens.waitFor { temperatures(home) == listOf("71", "71", "69") })
        Screens.capture(home, "home-room-temperatures")
    }

    /** The same on the controller stand-in. */
    @Test
    fun roomTilesShowTheirRoomsTemperaturesOnTheController() {
        val controller = HomeController.start(HomeController.Settings().apply { webSocketPort = 0 })
        try {
            val home = Settings.homeOnController()
            assertTrue(Screens.waitFor { temperatures(home) == listOf("71", "71", "69") })
        } finally {
            // The app disconnects before the controller closes.
            Savant.control.disconnect()
            controller.close()
        }
    }

    /** The temperatures the climate tiles of Living Room, Kitchen and Master Bedroom show. */
    private fun temperatures(home: HomeActivity) = listOf("Living Room", "Kitchen", "Master Bedroom").map {
        // roomRowTile scrolls the grid and waits for the settled tile; the status text is compared
        // as a string.
        HomeScreens.roomRowTile(home, it, "SVC_ENV_HVAC").findViewById<TextView>(R.id.status_text).text.toString()
    }
}
