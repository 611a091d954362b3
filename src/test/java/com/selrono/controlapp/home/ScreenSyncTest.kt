package com.selrono.controlapp.home

import android.content.Intent
import com.selrono.controlapp.Demo
import com.selrono.controlapp.Screens
import com.selrono.controlapp.scenes.ScenesDemo
import com.selrono.controlapp.scenes.fragments.ScenesFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import savant.savantmvp.SavantMVP
import savant.savantmvp.model.servicesync.ScreenSyncConfig

@RunWith(RobolectricTestRunner::class)
class ScreenSyncTest {

    /**
     * The wake-up rule: with the screen pinned to a room's scenes, waking the screen opens that room on the Scenes panel. The
     * pin is a touch panel's wake-up setting (Settings > panel settings), a row a phone never lists, so the rule is given
     * its setting here (this app's device model never names a panel, so the row is never listed). The result is read
     * off the screen: the Backyard room under its Scenes panel, the scenes listed.
     */
    @Test
    fun wakeUpPinsTheHomeToTheRoomScenes() {
        val home = Demo.startHome()
        Screens.waitFor(20_000) { home.homeData.rooms.isNotEmpty() }
        val backyard = home.homeData.rooms.first { it.name == "Backyard" }
        SavantMVP.shared().models.syncModel.setScreenSyncConfig(ScreenSyncConfig.syncRoomScenesList(backyard))

        home.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))

        assertTrue("pinned to scenes", Screens.waitFor { home.currentPanel == HomePanelFragment.Panel.SCENES })
        val scenes = home.homePanelFragment.childFragmentManager.fragments.filterIsInstance<ScenesFragment>().single()
        assertTrue("scenes listed", Screens.waitFor { ScenesDemo.grid(scenes).run { isShown && childCount > 0 } })
        Screens.waitFor(1_000) { false } // the panel slides in as frames are drawn
        val texts = Screens.capture(home, "wake-up-backyard-scenes")
        assertTrue("the Backyard room shown: $texts", "Backyard" in texts)
    }
}
