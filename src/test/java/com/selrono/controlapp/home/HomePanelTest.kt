package com.selrono.controlapp.home

import android.graphics.PixelFormat
import androidx.fragment.app.Fragment
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.home.settings.HomeSettingsFragment
import com.selrono.controlapp.scenes.fragments.ScenesFragment
import com.selrono.uielements.SavantToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomePanelTest {

    /**
     * The room screen's toolbar moves to the Settings and Scenes panels, each drawn on the app's own background
     * over the room grid (so its rows can be read); back returns to Rooms.
     */
    @Test
    fun toolbarSwitchesPanelsAndBackReturnsToRooms() {
        val home = Demo.startHome()
        val room = HomeScreens.openRoom(home, "Living Room")
        val toolbar = room.requireView().findViewById<SavantToolbar>(R.id.tool_bar)
        fun covers(panel: Class<out Fragment>) = home.homePanelFragment.childFragmentManager.fragments.single { panel.isInstance(it) }
            .requireView().background?.opacity == PixelFormat.OPAQUE

        // each switch slides the panels (the pager moves as frames are drawn: waited for, then drawn by the capture)
        Screens.tap(toolbar.findViewById(R.id.rightText))
        assertTrue(Screens.waitFor { home.currentPanel == HomePanelFragment.Panel.SCENES })
        Screens.waitFor(1_000) { false }
        Screens.capture(home, "home-scenes-panel")
        assertTrue("the Scenes panel hides the room grid", covers(ScenesFragment::class.java))
        home.onBackPressed()
        assertTrue(Screens.waitFor { home.currentPanel == HomePanelFragment.Panel.ROOMS })
        Screens.waitFor(1_000) { false }
        Screens.capture(home, "home-rooms-panel")

        Screens.tap(toolbar.findViewById(R.id.leftText))
        assertTrue(Screens.waitFor { home.currentPanel == HomePanelFragment.Panel.SETTINGS })
        Screens.waitFor(1_000) { false }
        val texts = Screens.capture(home, "home-settings-panel")
        assertTrue(texts.toString(), texts.contains(home.getString(R.string.room_settings)))
        assertTrue("the Settings panel hides the room grid", covers(HomeSettingsFragment::class.java))
        home.onBackPressed()
        assertEquals(HomePanelFragment.Panel.ROOMS, home.currentPanel)
    }
}
