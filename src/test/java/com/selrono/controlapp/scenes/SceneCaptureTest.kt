package com.selrono.controlapp.scenes

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.DialogFragment
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.setup.scenes.SceneCaptureActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 55: Scenes > + > Capture makes a new scene from the current state of chosen rooms and services. */
@RunWith(RobolectricTestRunner::class)
class SceneCaptureTest {

    @Test
    fun captureFromAChosenRoomMakesANewScene() {
        val home = Demo.startHome()
        val scenes = ScenesDemo.openScenes(home)
        scenes.requireView().findViewById<View>(R.id.rightButton).performClick()
        var add: DialogFragment? = null
        assertTrue("add dialog", Screens.waitFor {
            add = home.supportFragmentManager.findFragmentByTag("AddScenesDialogFragment") as DialogFragment?; add?.view != null
        })
        add!!.requireView().findViewById<View>(R.id.if_top_button).performClick()

        val capture = Robolectric.buildActivity(SceneCaptureActivity::class.java, Demo.next(home, SceneCaptureActivity::class.java)).setup().get()
        val rooms = capture.findViewById<RecyclerView>(com.selrono.controlapp.pro.R.id.recycler_view)
        assertTrue("rooms listed", Screens.waitFor { (rooms.adapter?.itemCount ?: 0) > 0 })
        Screens.capture(capture, "scene-capture-rooms")
        val first = rooms.findViewHolderForAdapterPosition(0)!!.itemView
        val room = first.findViewById<TextView>(com.selrono.controlapp.pro.R.id.title_text).text.toString()
        first.performClick()
        capture.findViewById<View>(com.selrono.controlapp.pro.R.id.positive_button).performClick()

        val overview = Robolectric.buildActivity(SceneOverviewSetupActivity::class.java,
            Demo.next(capture, SceneOverviewSetupActivity::class.java)).setup().get()
        val scene = ScenesController.getInstance().sceneItem
        val services = scene.sceneServicesByType.values.flatMap { it.values }
        assertTrue(services.isNotEmpty())
        assertTrue(services.all { room in it.rooms })
        ScenesDemo.finishNewScene(overview, "Bath Time")
    }
}
