package com.selrono.controlapp.scenes

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.DialogFragment
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.scenes.fragments.SceneScheduleFragment
import com.selrono.controlapp.settings.Settings
import com.selrono.controlapp.setup.scenes.SceneCaptureActivity
import com.selrono.controlapp.setup.scheduling.WeekdayPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 55: Scenes > + > Capture makes a new scene from the current state of chosen rooms and services. */
@RunWith(RobolectricTestRunner::class)
class SceneCaptureTest {

    /** Scenes > + > Capture, the first room picked: the services overview of the captured scene, and the room. */
    private fun captureFirstRoom(): Pair<SceneOverviewSetupActivity, String> {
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

        return Demo.open(capture, SceneOverviewSetupActivity::class.java) to room
    }

    @Test
    fun captureFromAChosenRoomMakesANewScene() {
        val (overview, room) = captureFirstRoom()
        val scene = ScenesController.getInstance().sceneItem
        val services = scene.sceneServicesByType.values.flatMap { it.values }
        assertTrue(services.isNotEmpty())
        assertTrue(services.all { room in it.rooms })
        ScenesDemo.finishNewScene(overview, "Bath Time")
    }

    /** Job 58 at creation: days picked on the schedule page make the new scene scheduled and active on those days. */
    @Test
    fun scheduleOnChosenDaysAtCaptureIsKeptByTheNewScene() {
        val (overview, _) = captureFirstRoom()
        val weekdays = booleanArrayOf(true, false, false, false, false, false, true)
        ScenesDemo.finishNewScene(overview, "Bath Time") { picker ->
            var days: SceneScheduleFragment? = null
            assertTrue(Screens.waitFor { picker.childFragmentManager.fragments.filterIsInstance<SceneScheduleFragment>()
                .firstOrNull { it.view != null }?.also { days = it } != null })
            Settings.click(days!!.requireView(), overview.getString(R.string.days))
            val request = Demo.next(overview, WeekdayPickerActivity::class.java)
            shadowOf(overview).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("selected_item", weekdays))
            ScenesDemo.positive(picker).performClick()
        }
        val scene = ScenesDemo.sceneNamed("Bath Time")!!
        assertTrue(scene.isScheduled && scene.isActive)
        assertEquals(weekdays.toList(), scene.schedule.scheduledDays)
    }
}
