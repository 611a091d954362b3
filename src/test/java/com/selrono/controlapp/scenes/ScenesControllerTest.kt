package com.selrono.controlapp.scenes

import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.settings.Settings
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 53 and 57 on the controller stand-in, which answers scenes as a controller does. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1800dp", shadows = [SceneSettingsTest.LayoutTabHost::class])
class ScenesControllerTest {

    @get:Rule
    val home = Settings.OnController()

    /** Job 53: a tap on Good Morning applies it: the controller sets the scene's lights, and the room shows them on. */
    @Test
    fun tappingASceneSetsItsStates() {
        val homeScreen = Settings.homeOnController()
        ScenesDemo.row(ScenesDemo.openScenes(homeScreen), "Good Morning").itemView.performClick()
        assertTrue(Screens.waitFor(5_000) { home.controller.getState("Living Room Lighting.Lighting_controller.DimmerLevel_1_1") == 80 })
        Screens.capture(homeScreen, "job53-scene-applied")
    }

    /** Job 57: the Info of a scene saved without a fade time (Goodnight) shows it as none. */
    @Test
    fun infoOfASceneWithoutFadeTime() {
        val settings = ScenesDemo.openSettings("Goodnight", Settings.homeOnController())
        val (info, _) = ScenesDemo.openInfo(settings)
        Settings.expect(info, "job57-scene-info-goodnight", "Goodnight", info.getString(R.string.scenes_fade_time), info.getString(R.string.none))
    }
}
