package com.selrono.controlapp.scenes

import android.view.ViewConfiguration
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.dialogs.SceneConfirmDeleteDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The Scenes panel of the demo home. */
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

    /** A card held and dragged from third to first drops into the first slot; the new order is sent to the home. */
    @Test
    fun draggingTheThirdCardToTheTopReordersTheScenes() {
        val scenes = ScenesDemo.openScenes()
        Screens.waitFor(1_000) { false }
        val first = ScenesDemo.row(scenes, "Good Morning").itemView
        val third = ScenesDemo.row(scenes, "Goodnight").itemView
        // up until its top is just above the first card's (at the list's top: further up the list would scroll, endlessly here)
        Screens.swipe(third, 0, first.top - 1 - third.top, ViewConfiguration.getLongPressTimeout() + 100L)
        Screens.waitFor(2_000) { false } // the card settles as frames are drawn
        Screens.capture(scenes.requireActivity(), "scenes-panel-reordered")
        val order = listOf("Goodnight", "Good Morning", "Movie Night")
        assertEquals(order, ScenesDemo.titles(scenes))
        val ids = order.map { ScenesDemo.sceneNamed(it)!!.id }
        assertTrue("OrderScenes $ids sent", ShadowLog.getLogsForTag("SavantControlDEMO").any {
            it.msg.contains("DIS Request: OrderScenes\n") && it.msg.contains("order=$ids")
        })
        // each card stands in its own slot: none keeps the drag's offset or lies over another
        val cards = order.map { ScenesDemo.row(scenes, it).itemView }
        for ((i, card) in cards.withIndex()) {
            assertEquals("${order[i]}'s offset", 0f, card.translationY)
            if (i > 0) assertTrue("${order[i]} at ${card.y} under ${order[i - 1]}", card.y >= cards[i - 1].y + cards[i - 1].height)
        }
        // the moved card's options open to a left swipe, and its Delete takes a tap
        val moved = ScenesDemo.row(scenes, "Goodnight")
        Screens.swipe(moved.itemView, -moved.itemView.width / 2)
        Screens.waitFor(500) { false }
        Screens.capture(scenes.requireActivity(), "scenes-panel-reordered-options")
        Screens.tap(moved.itemView.findViewById(R.id.scene_delete_option))
        val confirm = scenes.requireActivity().fragmentManager.findFragmentByTag("MessageDialogFragment") as SceneConfirmDeleteDialog
        val texts = Screens.visibleTexts(confirm.dialog!!.window!!.decorView)
        assertTrue(texts.toString(), texts.any { it.startsWith(scenes.getString(R.string.scene_delete_warning_message, "Goodnight")) })
    }
}
