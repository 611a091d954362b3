package com.selrono.controlapp.rooms

import android.view.KeyEvent
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.Screens
import com.selrono.controlapp.home.HomeScreens
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VolumeKeysTest {

    /** Job 17: the volume-up key raises the volume of the open room, where music plays. */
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
}
