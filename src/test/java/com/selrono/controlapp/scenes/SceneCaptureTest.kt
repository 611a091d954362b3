/*
 * Robolectric tests of the scene capture flow on the demo home. `captureFirstRoom` opens the
 * Scenes panel, takes the + dialog's capture choice, and picks the first listed room in
 * `SceneCaptureActivity`. It returns the `SceneOverviewSetupActivity` that follows, together with
 * that room's title. Each UI test then reads the scene being built from
 * `ScenesController.getInstance().sceneItem`, checks that every captured service lists the room,
 * and may finish the flow through `ScenesDemo.finishNewScene`. The last test skips the UI and runs
 * `CaptureRoomModel` directly on a scene built in memory.
 */
package com.selrono.controlapp.scenes

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.DialogFragment
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.control.messaging.SavantScene
import com.selrono.controlapp.dialogs.SceneConfirmDeleteDialog
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.scenes.fragments.SceneScheduleFragment
import com.selrono.controlapp.scenes.models.CaptureRoomModel
import com.selrono.controlapp.setup.scenes.SceneCaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Scenes > + > Capture makes a new scene from the current state of chosen rooms and services. */
@RunWith(RobolectricTestRunner::class)
class SceneCaptureTest {

    /** Scenes > + > Capture, the first room picked: the services overview of the captured scene, and the room. */
    private fun captureFirstRoom(home: HomeActivity = Demo.startHome()): Pair<SceneOverviewSetupActivity, String> {
        // The given home is reused, so the dialog lookup below searches the same activity's
        // fragment manager.
        val scenes = ScenesDemo.openScenes(home)
        Screens.tap(scenes.requireView().findViewById<View>(R.id.rightButton))
        var add: DialogFragment? = null
        // The dialog is attached after the tap, so it is looked up again on each poll; the wait
        // ends only once its view exists, which lets `requireView` below succeed.
        assertTrue("add dialog", Screens.waitFor {
            add = home.supportFragmentManager.findFragmentByTag("AddScenesDialogFragment") as DialogFragment?; add?.view != null
        })
        Screens.tap(add!!.requireView().findViewById<View>(R.id.if_top_button))

        // The capture screen is the activity the tap started from the home.
        val capture = Demo.open(home, SceneCaptureActivity::class.java)
        // These ids come from the `pro` R class, not from the app's `R`.
        val rooms = capture.findViewById<RecyclerView>(com.selrono.controlapp.pro.R.id.recycler_view)
        // Room rows are bound after the activity opens, so the test waits for at least one before
        // reading position 0.
        assertTrue("rooms listed", Screens.waitFor { (rooms.adapter?.itemCount ?: 0) > 0 })
        Screens.capture(capture, "scene-capture-rooms")
        // The `!!` fails the test if position 0 has no laid-out view holder yet.
        val first = rooms.findViewHolderForAdapterPosition(0)!!.itemView
        // The title is read before the tap and is returned, so callers can match it against each
        // service's `rooms`.
        val room = first.findViewById<TextView>(com.selrono.controlapp.pro.R.id.title_text).text.toString()
        Screens.tap(first)
        Screens.tap(capture.findViewById<View>(com.selrono.controlapp.pro.R.id.positive_button))

        // Destructuring in the tests below relies on this order: overview first, room second.
        return Demo.open(capture, SceneOverviewSetupActivity::class.java) to room
    }

    @Test
    fun captureFromAChosenRoomMakesANewScene() {
        val (overview, room) = captureFirstRoom()
        // `sceneServicesByType` maps a service type to a map from scope to service; flattening its
        // values gives every captured service.
        val scene = ScenesController.getInstance().sceneItem
        val services = scene.sceneServicesByType.values.flatMap { it.values }
        assertTrue(services.isNotEmpty())
        // `all` is true on an empty list, so the `isNotEmpty` check above is what makes this
        // meaningful.
        assertTrue(services.all { room in it.rooms })
        ScenesDemo.finishNewScene(overview, "Bath Time", named = { names ->
            // each name shows the one choice control its row uses, on the name's line
            val rows = names.requireView().findViewById<RecyclerView>(com.selrono.controlapp.pro.R.id.recycler_view)
            assertTrue(Screens.waitFor { rows.childCount > 0 })
            Screens.capture(overview, "scene-names")
            fun span(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1].let { it until it + view.height }
            for (row in (0 until rows.childCount).map(rows::getChildAt)) {
                // Exactly one of the three control kinds may be visible on each row.
                val controls = listOf(R.id.radioButton, R.id.toggleButton, R.id.checkButton).map { row.findViewById<View>(it) }.filter { it.isShown }
                // `single` throws unless exactly one of the title and the edit field is shown.
                val name = listOf(com.selrono.controlapp.pro.R.id.title_text, R.id.edit_text).map { row.findViewById<View>(it) }.single { it.isShown }
                assertEquals(1, controls.size)
                // `span` is the view's vertical pixel range in the window. For example, a control
                // at 100 until 148 and a name at 110 until 150 overlap, so both sit on one line.
                assertTrue("beside its name", span(controls[0]).intersect(span(name)).isNotEmpty())
            }
        })
    }

    /** After a delete: with the home's first scene (Good Morning) removed, Capture still makes a new scene. */
    @Test
    fun captureAfterTheFirstSceneIsDeletedMakesANewScene() {
        val home = Demo.startHome()
        val scenes = ScenesDemo.openScenes(home)
        // The condition is never true and the result is ignored, so this call only lets the UI run
        // for up to one second before the row is looked up.
        Screens.waitFor(1_000) { false }
        val row = ScenesDemo.row(scenes, "Good Morning")
        row.open(false)
        Screens.tap(row.itemView.findViewById(R.id.scene_delete_option))
        // The confirmation is found through the activity's framework `fragmentManager`, not the
        // support one.
        val confirm = scenes.requireActivity().fragmentManager.findFragmentByTag("MessageDialogFragment") as SceneConfirmDeleteDialog
        Screens.tap(confirm.dialog!!.findViewById(R.id.dialog_button))
        assertTrue("removed", Screens.waitFor(5_000) { ScenesDemo.sceneNamed("Good Morning") == null })

        // Passing the same home makes the capture run after the deletion.
        val (_, room) = captureFirstRoom(home)
        val services = ScenesController.getInstance().sceneItem.sceneServicesByType.values.flatMap { it.values }
        assertTrue(services.isNotEmpty())
        assertTrue(services.all { room in it.rooms })
    }

    /** At creation: days picked on the schedule page make the new scene scheduled and active on those days. */
    @Test
    fun scheduleOnChosenDaysAtCaptureIsKeptByTheNewScene() {
        val (overview, _) = captureFirstRoom()
        // Index 0 is Sunday, as `pickDays` reads it, so only Sunday and Saturday are ticked.
        val weekdays = booleanArrayOf(true, false, false, false, false, false, true)
        ScenesDemo.finishNewScene(overview, "Bath Time") { picker ->
            var days: SceneScheduleFragment? = null
            // The schedule page is a child fragment of the picker page, so the test waits until
            // one with a view exists.
            assertTrue(Screens.waitFor { picker.childFragmentManager.fragments.filterIsInstance<SceneScheduleFragment>()
                .firstOrNull { it.view != null }?.also { days = it } != null })
            ScenesDemo.pickDays(overview, days!!.requireView(), weekdays)
            Screens.tap(ScenesDemo.positive(picker))
        }
        val scene = ScenesDemo.sceneNamed("Bath Time")!!
        assertTrue(scene.isScheduled && scene.isActive)
        // The saved days are compared as a seven-element list against the ticks picked.
        assertEquals(weekdays.toList(), scene.schedule.scheduledDays)
    }

    /** A room in two lighting services lists a row for each; unchecking one leaves the room in the other. */
    @Test
    fun uncheckingOneOfARoomsLightingRowsKeepsTheOther() {
        val home = Demo.startHome()
        val scene = SavantScene.SceneItem("Two Lights")
        val scopes = listOf("Living Room Lighting.Lighting_controller", "Lamps.Lighting_controller")
        // Both scopes are stored under `lighting` with the same room, in a mutable map.
        scene.sceneServicesByType["lighting"] = scopes.associateWith {
            SavantScene.SceneService(it, mapOf("serviceID" to "SVC_ENV_LIGHTING", "rooms" to listOf("Living Room")))
        }.toMutableMap()
        val model = CaptureRoomModel().apply { createFromSceneItem(home, scene) }
        // The room's entry must be unique; its value holds one row per service, so two here.
        val rows = model.mRoomToServices.entries.single { it.key.title() == "Living Room" }.value
        assertEquals(2, rows.size)
        // A row stays checked unless its title starts with "Lamps", so only the first scope's row
        // is kept.
        rows.forEach { it.status = !it.title.startsWith("Lamps") }
        model.saveToSceneItem(scene)
        // Saving drops the unchecked service and keeps the other, with its room unchanged.
        assertEquals(setOf(scopes[0]), scene.sceneServicesByType["lighting"]!!.keys)
        assertEquals(setOf("Living Room"), scene.sceneServicesByType["lighting"]!![scopes[0]]!!.rooms)
    }
}
