/*
 * Opens the Kitchen from the demo home with HomeScreens.openRoom and checks the result from
 * several sides. These are the current room in Savant.context, the home's ROOMS panel, the room
 * label, the lighting and music dock tiles, and an activity feed with non-blank text. It also
 * checks for a DaylightStatusFragment child that has a view.
 */
package com.selrono.controlapp.rooms

import android.view.View
import android.widget.TextView
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.dev.daylight.status.DaylightStatusFragment
import com.selrono.controlapp.home.HomePanelFragment
import com.selrono.controlapp.home.HomeScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoomDetailTest {

    /** Tapping a room opens its screen: the room's name, its dock of services and its activity line. */
    @Test
    fun tappingARoomOpensItsScreenWithItsDock() {
        val home = Demo.startHome()
        val kitchen = HomeScreens.openRoom(home, "Kitchen")

        assertEquals("Kitchen", Savant.context.room.name)
        assertEquals(HomePanelFragment.Panel.ROOMS, home.currentPanel)
        assertEquals("Kitchen", kitchen.requireView().findViewById<TextView>(R.id.room_label).text.toString())
        HomeScreens.dockTile(kitchen, "SVC_ENV_LIGHTING")
        HomeScreens.dockTile(kitchen, "SVC_AV_SAVANTMUSIC")
        val feed = kitchen.requireView().findViewById<View>(R.id.activity_feed)
        val message = kitchen.requireView().findViewById<TextView>(R.id.tvMessage)
        // The feed and its message fill in later than the room opens, so both are polled together.
        assertTrue("activity line shown", Screens.waitFor { feed.visibility == View.VISIBLE && message.text.isNotBlank() })
        // A child fragment with a non-null view has been created and laid in the room's screen.
        assertTrue(kitchen.childFragmentManager.fragments.any { it is DaylightStatusFragment && it.view != null })
        Screens.capture(home, "room-kitchen")
    }
}
