package com.selrono.controlapp.home

import android.content.Intent
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import savant.savantmvp.SavantMVP
import savant.savantmvp.model.servicesync.ScreenSyncConfig

@RunWith(RobolectricTestRunner::class)
class ScreenSyncTest {

    /**
     * Job 18's rule: with the screen pinned to a room's scenes, waking the screen opens that room on the Scenes panel. The
     * pin is a touch panel's wake-up setting (Settings > panel settings), a row a phone never lists, so the rule is given
     * its setting here.
     */
    @Test
    fun wakeUpPinsTheHomeToTheRoomScenes() {
        val home = Demo.startHome()
        Screens.waitFor(20_000) { home.homeData.rooms.isNotEmpty() }
        val backyard = home.homeData.rooms.first { it.name == "Backyard" }
        SavantMVP.shared().models.syncModel.setScreenSyncConfig(ScreenSyncConfig.syncRoomScenesList(backyard))

        home.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))

        assertTrue("pinned to scenes", Screens.waitFor { home.currentPanel == HomePanelFragment.Panel.SCENES })
        assertTrue(home.isShowingDetailFragment)
        assertEquals("Backyard", Savant.context.room.name)
    }
}
