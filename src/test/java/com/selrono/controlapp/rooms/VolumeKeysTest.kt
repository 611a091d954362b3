package com.selrono.controlapp.rooms

import android.view.KeyEvent
import android.widget.TextView
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.nowplaying.volume.view.DiscreteVolumeToastView
import com.selrono.controlapp.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VolumeKeysTest {

    @get:Rule
    val controller = Settings.OnController()

    /** The volume-up key raises the volume of the open room, where music plays. */
    @Test
    fun volumeUpKeyRaisesTheRoomVolume() {
        val home = Demo.startHome()
        HomeScreens.openRoom(home, "Kitchen")
        val kitchen = Savant.context.room
        val before = Savant.states.volumeValues.getVolume(kitchen)

        home.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        home.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP))

        assertTrue("volume raised from $before", Screens.waitFor { Savant.states.volumeValues.getVolume(kitchen) > before })
    }

    /**
     * On the controller stand-in, whose Kitchen has discrete volume: the volume-up key sets the next level, which the
     * controller takes and the key's pop-up shows.
     */
    @Test
    fun volumeUpKeySetsTheLevelOfADiscreteRoom() {
        val home = Settings.homeOnController()
        HomeScreens.openRoom(home, "Kitchen")
        assertTrue(Screens.waitFor { Savant.states.volumeValues.getDiscreteAvailable(Savant.context.room) })

        home.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        home.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP))

        assertTrue(Screens.waitFor { controller.controller.getState("Kitchen.CurrentVolume") == 19 })
        val popup = ShadowToast.getLatestToast().view!!
        assertTrue(popup is DiscreteVolumeToastView)
        assertEquals("Kitchen", popup.findViewById<TextView>(R.id.room_name).text.toString())
        assertEquals("38%", popup.findViewById<TextView>(R.id.percentage_text).text.toString())
    }

    /** A room where nothing plays leaves the volume keys to the phone and its volume as it was. */
    @Test
    fun volumeKeyInASilentRoomIsLeftToThePhone() {
        val home = Demo.startHome()
        HomeScreens.openRoom(home, "Master Bedroom")
        val bedroom = Savant.context.room
        val before = Savant.states.volumeValues.getVolume(bedroom)

        assertFalse(home.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        Screens.waitFor(1_000) { false }
        assertEquals(before, Savant.states.volumeValues.getVolume(bedroom))
    }
}
