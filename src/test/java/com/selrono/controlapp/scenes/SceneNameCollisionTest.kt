package com.selrono.controlapp.scenes

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.EditText
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.scenes.fragments.NameCollisionSceneFragment
import com.selrono.controlapp.settings.Settings
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** On the controller stand-in, which applies scenes and refuses a scene name another scene holds (the demo takes any name). */
@RunWith(RobolectricTestRunner::class)
class SceneNameCollisionTest {

    @get:Rule
    val home = Settings.OnController()

    /** A tap on Movie Night applies it: the controller sets the scene's lights. */
    @Test
    fun tappingASceneSetsItsStates() {
        val scenes = ScenesDemo.openScenes(Settings.homeOnController())
        // the Scenes panel slides in as the screen is drawn, frame by frame
        val frame = Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))
        assertTrue(Screens.waitFor { scenes.requireActivity().window.decorView.draw(frame); IntArray(2).also { scenes.requireView().getLocationInWindow(it) }[0] == 0 })
        Screens.tap(ScenesDemo.row(scenes, "Movie Night").itemView)
        assertTrue(Screens.waitFor(5_000) { home.controller.getState("Living Room Lighting.Lighting_controller.DimmerLevel_1_1") == 10 })
    }

    /** The Info of a scene saved without a fade time (Goodnight) shows it as none. */
    @Test
    fun infoOfASceneWithoutFadeTime() {
        val info = ScenesDemo.openInfo(ScenesDemo.openSettings("Goodnight", Settings.homeOnController()))
        Settings.expect(info, "scene-info-goodnight", "Goodnight", info.getString(R.string.scenes_fade_time), info.getString(R.string.none))
    }

    /**
     * A scene renamed to another scene's name: the home refuses it, the name collision screen asks again; a blank name is
     * refused the same way; another name is saved.
     */
    @Test
    fun aTakenNameShowsTheCollisionScreenAndAnotherNameIsSaved() {
        val homeScreen = Settings.homeOnController()
        val settings = ScenesDemo.openSettings("Good Morning", homeScreen)
        val id = ScenesController.getInstance().sceneItem.id
        val info = ScenesDemo.openInfo(settings)
        info.findViewById<EditText>(R.id.name).setText("Movie Night")
        ScenesDemo.done(info)
        ScenesDemo.save(settings)

        var collision: NameCollisionSceneFragment? = null
        assertTrue("collision screen", Screens.waitFor(5_000) {
            collision = settings.supportFragmentManager.fragments.filterIsInstance<NameCollisionSceneFragment>().firstOrNull { it.view?.isShown == true }
            collision != null
        })
        Settings.expect(settings, "scene-name-collision", settings.getString(R.string.scene_name_collision_instructions, "Movie Night"))
        val name = collision!!.requireView().findViewById<EditText>(R.id.scene_name)
        name.setText("")
        Screens.tap(ScenesDemo.positive(collision!!))
        assertTrue("blank name refused", Screens.waitFor(5_000) {
            !settings.isFinishing && settings.getString(R.string.scene_name_collision_instructions, "") in Screens.visibleTexts(collision!!.requireView())
        })
        name.setText("Rise and Shine")
        Screens.tap(ScenesDemo.positive(collision!!))
        assertTrue("renamed", Screens.waitFor(5_000) { settings.isFinishing && Savant.scenes.getSceneById(id)?.name == "Rise and Shine" })
    }
}
