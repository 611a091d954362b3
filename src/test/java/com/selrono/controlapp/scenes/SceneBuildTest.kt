package com.selrono.controlapp.scenes

import android.app.Activity
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.scenes.fragments.SceneLightingRoomPicker
import com.selrono.controlapp.scenes.fragments.ScenesLightingControlFragment
import com.selrono.controlapp.settings.Settings
import com.selrono.controlapp.setup.scenes.SceneAddServiceSetupActivity
import com.selrono.controlapp.setup.scenes.SceneLightingSetupActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 56: Scenes > + > Build: a lighting service set room by room, then the scene is named and saved. */
@RunWith(RobolectricTestRunner::class)
class SceneBuildTest {

    @Test
    fun buildingASceneFromItsLightingMakesANewScene() {
        val home = Demo.startHome()
        val scenes = ScenesDemo.openScenes(home)
        scenes.requireView().findViewById<View>(R.id.rightButton).performClick()
        var add: DialogFragment? = null
        assertTrue("add dialog", Screens.waitFor {
            add = home.supportFragmentManager.findFragmentByTag("AddScenesDialogFragment") as DialogFragment?; add?.view != null
        })
        add!!.requireView().findViewById<View>(R.id.if_bottom_button).performClick()

        val addIntent = Demo.next(home, SceneAddServiceSetupActivity::class.java)
        val build = Robolectric.buildActivity(SceneAddServiceSetupActivity::class.java, addIntent).setup().get()
        Screens.capture(build, "scene-build-services")
        Settings.click(build, build.getString(R.string.lighting))
        build.findViewById<View>(com.selrono.controlapp.pro.R.id.positive_button).performClick()

        val lightingIntent = Demo.next(build, SceneLightingSetupActivity::class.java)
        val lighting = Robolectric.buildActivity(SceneLightingSetupActivity::class.java, lightingIntent).setup().get()
        val rooms = ScenesDemo.page(lighting, SceneLightingRoomPicker::class.java).requireView()
            .findViewById<RecyclerView>(com.selrono.controlapp.pro.R.id.recycler_view)
        assertTrue("rooms listed", Screens.waitFor { rooms.findViewHolderForAdapterPosition(0) != null })
        rooms.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val levels = ScenesDemo.page(lighting, ScenesLightingControlFragment::class.java)
        Screens.capture(lighting, "scene-build-lighting")
        val loads = levels.requireView().findViewById<RecyclerView>(com.selrono.controlapp.pro.R.id.recycler_view)
        assertTrue("loads listed", Screens.waitFor { loads.findViewHolderForAdapterPosition(0) != null })
        loads.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ScenesDemo.positive(levels).performClick()
        ScenesDemo.positive(ScenesDemo.page(lighting, SceneLightingRoomPicker::class.java)).performClick()
        assertTrue(lighting.isFinishing)
        assertTrue(ScenesController.getInstance().sceneItem.sceneServicesByType["lighting"]!!.isNotEmpty())

        shadowOf(build).receiveResult(lightingIntent, Activity.RESULT_OK, null)
        val overview = Demo.open(build, SceneOverviewSetupActivity::class.java)
        ScenesDemo.finishNewScene(overview, "Bath Time")
    }
}
