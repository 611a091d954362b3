package com.selrono.controlapp.scenes

import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.dialogs.SceneConfirmDeleteDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 53-54: the Scenes panel of the demo home. */
@RunWith(RobolectricTestRunner::class)
class ScenesPanelTest {

    @Test
    fun scenesPanelListsTheHomeScenesAndTappingOneAppliesIt() {
        val scenes = ScenesDemo.openScenes()
        Screens.waitFor(1_000) { false } // the panel slides in (moved as frames are drawn: here by the capture)
        val texts = Screens.capture(scenes.requireActivity(), "scenes-panel")
        assertTrue(texts.toString(), texts.containsAll(listOf("Good Morning", "Movie Night")))
        assertEquals(listOf("Good Morning", "Movie Night", "Goodnight"), ScenesDemo.titles(scenes))
        Screens.tap(ScenesDemo.row(scenes, "Movie Night").itemView)
        val id = ScenesDemo.sceneNamed("Movie Night")!!.id
        assertTrue("ApplyScene sent", Screens.waitFor(5_000) { ScenesDemo.sent("ApplyScene", id) })
    }

    @Test
    fun deletingASceneAfterItsConfirmationRemovesItFromTheList() {
        val scenes = ScenesDemo.openScenes()
        Screens.waitFor(1_000) { false }
        Screens.capture(scenes.requireActivity(), "scenes-panel-before-delete")
        val row = ScenesDemo.row(scenes, "Movie Night")
        row.open(false)
        Screens.tap(row.itemView.findViewById(R.id.scene_delete_option))
        val confirm = scenes.requireActivity().fragmentManager.findFragmentByTag("MessageDialogFragment") as SceneConfirmDeleteDialog
        val texts = Screens.visibleTexts(confirm.dialog!!.window!!.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf(scenes.getString(R.string.scene_delete_warning_title),
            scenes.getString(R.string.scene_delete_warning_message, "Movie Night"), scenes.getString(R.string.remove))))

        Screens.tap(confirm.dialog!!.findViewById(R.id.dialog_button))
        assertTrue("removed", Screens.waitFor(5_000) { ScenesDemo.sceneNamed("Movie Night") == null })
        assertTrue(Screens.waitFor { ScenesDemo.titles(scenes) == listOf("Good Morning", "Goodnight") })
    }
}
