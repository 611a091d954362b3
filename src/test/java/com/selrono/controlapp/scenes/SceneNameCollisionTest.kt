package com.selrono.controlapp.scenes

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
import org.robolectric.annotation.Config

/** Job 57 on the controller stand-in, which refuses a scene name another scene holds (the demo takes any name). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1800dp")
class SceneNameCollisionTest {

    @get:Rule
    val home = Settings.OnController()

    /** A scene renamed to another scene's name: the home refuses it, the name collision screen asks again, the new name is saved. */
    @Test
    fun aTakenNameShowsTheCollisionScreenAndAnotherNameIsSaved() {
        val homeScreen = Settings.homeOnController()
        val settings = ScenesDemo.openSettings("Good Morning", homeScreen)
        val id = ScenesController.getInstance().sceneItem.id
        val (info, intent) = ScenesDemo.openInfo(settings)
        info.findViewById<EditText>(R.id.name).setText("Movie Night")
        ScenesDemo.done(info, intent, settings)
        ScenesDemo.save(settings)

        var collision: NameCollisionSceneFragment? = null
        assertTrue("collision screen", Screens.waitFor(5_000) {
            collision = settings.supportFragmentManager.fragments.filterIsInstance<NameCollisionSceneFragment>().firstOrNull { it.view?.isShown == true }
            collision != null
        })
        Settings.expect(settings, "scene-name-collision", settings.getString(R.string.scene_name_collision_instructions, "Movie Night"))
        collision!!.requireView().findViewById<EditText>(R.id.scene_name).setText("Rise and Shine")
        ScenesDemo.positive(collision!!).performClick()
        assertTrue("renamed", Screens.waitFor(5_000) { settings.isFinishing && Savant.scenes.getSceneById(id)?.name == "Rise and Shine" })
    }
}
