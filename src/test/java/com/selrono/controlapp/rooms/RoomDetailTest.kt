package com.selrono.controlapp.rooms

import android.widget.TextView
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.home.HomePanelFragment
import com.selrono.controlapp.home.HomeScreens
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoomDetailTest {

    /** Job 13: tapping a room opens its screen: the room's name, its dock of services and its activity line. */
    @Test
    fun tappingARoomOpensItsScreenWithItsDock() {
        val home = Demo.startHome()
        val kitchen = HomeScreens.openRoom(home, "Kitchen")

        assertEquals("Kitchen", Savant.context.room.name)
        assertEquals(HomePanelFragment.Panel.ROOMS, home.currentPanel)
        assertEquals("Kitchen", kitchen.requireView().findViewById<TextView>(R.id.room_label).text.toString())
        HomeScreens.dockTile(kitchen, "SVC_ENV_LIGHTING")
        HomeScreens.dockTile(kitchen, "SVC_AV_SAVANTMUSIC")
        Screens.capture(home, "room-kitchen")
    }
}
