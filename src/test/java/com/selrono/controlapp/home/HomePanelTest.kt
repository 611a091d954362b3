package com.selrono.controlapp.home

import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.uielements.SavantToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomePanelTest {

    /** Job 14: the room screen's toolbar moves to the Settings and Scenes panels; back returns to Rooms. */
    @Test
    fun toolbarSwitchesPanelsAndBackReturnsToRooms() {
        val home = Demo.startHome()
        val room = HomeScreens.openRoom(home, "Living Room")
        val toolbar = room.requireView().findViewById<SavantToolbar>(R.id.tool_bar)

        toolbar.findViewById<android.view.View>(R.id.rightText).performClick()
        assertTrue(Screens.waitFor { home.currentPanel == HomePanelFragment.Panel.SCENES })
        home.onBackPressed()
        assertTrue(Screens.waitFor { home.currentPanel == HomePanelFragment.Panel.ROOMS })

        toolbar.findViewById<android.view.View>(R.id.leftText).performClick()
        assertTrue(Screens.waitFor { home.currentPanel == HomePanelFragment.Panel.SETTINGS })
        Screens.capture(home, "home-settings-panel")
        home.onBackPressed()
        assertEquals(HomePanelFragment.Panel.ROOMS, home.currentPanel)
    }
}
