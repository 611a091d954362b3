package com.selrono.controlapp.services.entry

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.security.Part6Demo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EntryVideoHistoryJobTest {

    @After
    fun close() = Part6Demo.close()

    /** LaunchActivity > Phone Demo > the entry screen > its history icon: the door station's clips. */
    private fun history(): Activity {
        val screen = Part6Demo.openService(Part6Demo.start(), "SVC_ENV_ENTRY", EntryActivity::class.java)
        assertTrue(Part6Demo.shows(screen, "Entry talk"))
        Part6Demo.view<View>(screen, R.id.rightButton).performClick()
        assertTrue(Part6Demo.shows(screen, "Video history"))
        assertTrue(Part6Demo.shows(screen, "Ring detected."))
        return screen
    }

    /** The shown fragment of [type] on [screen]. */
    private fun <F : Fragment> shown(screen: Activity, type: Class<F>): F {
        var found: F? = null
        assertTrue(Screens.waitFor { Part6Demo.layout(screen)
            found = (screen as FragmentActivity).supportFragmentManager.fragments.filterIsInstance(type).lastOrNull { it.view?.isShown == true }
            found != null })
        return found!!
    }

    private fun <V : View> viewIn(screen: Activity, type: Class<out Fragment>, id: Int): V = shown(screen, type).requireView().findViewById(id)

    private fun row(screen: Activity, label: String): View {
        val list = viewIn<RecyclerView>(screen, EntryVideoHistoryFragment::class.java, R.id.recycler_view)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { Screens.visibleTexts(it).contains(label) }
    }

    /** Job 40: the history icon lists the door station's clips; a clip opens its player. */
    @Test
    fun historyListsTheClipsAndPlaysOne() {
        val screen = history()
        val texts = Screens.visibleTexts(screen.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Motion detected.", "Button press detected.")))
        Screens.capture(screen, "job40-entry-history")

        row(screen, "Ring detected.").performClick()
        assertTrue(Part6Demo.shows(screen, "Video playback"))
        assertTrue(Screens.visibleTexts(screen.window.decorView).contains("May 01, 5:30 PM"))
        Screens.capture(screen, "job40-entry-clip-player")
    }

    /** Job 40: the filter screen picks an event type and hands it to the history's clip requests. */
    @Test
    fun filterByEventType() {
        val screen = history()
        viewIn<View>(screen, EntryVideoHistoryFragment::class.java, R.id.rightButton).performClick()
        viewIn<View>(screen, EntryVideoHistoryFilterFragment::class.java, R.id.event_type).performClick()
        viewIn<View>(screen, EventTypePickerFragment::class.java, R.id.motion).performClick()
        viewIn<View>(screen, EventTypePickerFragment::class.java, com.selrono.controlapp.pro.R.id.positive_button).performClick()
        assertTrue(Screens.waitFor { Part6Demo.layout(screen)
            Screens.visibleTexts(screen.window.decorView).any { it.trim() == "Entry event type motion" } })
        Screens.capture(screen, "job40-entry-history-filter")

        viewIn<View>(screen, EntryVideoHistoryFilterFragment::class.java, R.id.doneButton).performClick()
        val history = shown(screen, EntryVideoHistoryFragment::class.java)
        assertEquals(listOf("EntryMotionEvent"), history.presenter.entryActivityPresenter.filter.eventTypes)
        assertTrue(Part6Demo.shows(screen, "Ring detected."))
    }

    /** Job 40: in edit mode a selected clip is locked, and another, once the delete is confirmed, leaves the list. */
    @Test
    fun lockOneClipAndDeleteAnother() {
        val screen = history()
        val history = shown(screen, EntryVideoHistoryFragment::class.java)
        fun clip(id: String) = history.presenter.adapter.currentList!!.single { it.clipId == id }
        assertFalse(clip("clip-1").protected)

        viewIn<View>(screen, EntryVideoHistoryFragment::class.java, R.id.rightText).performClick() // Edit
        row(screen, "Ring detected.").findViewById<View>(R.id.video_clip_select_checkbox).performClick()
        viewIn<View>(screen, EntryVideoHistoryFragment::class.java, R.id.left_button).performClick() // Lock
        assertTrue(Screens.waitFor { clip("clip-1").protected })

        row(screen, "Button press detected.").findViewById<View>(R.id.video_clip_select_checkbox).performClick()
        viewIn<View>(screen, EntryVideoHistoryFragment::class.java, R.id.right_button).performClick() // Delete
        var confirm: View? = null
        assertTrue(Screens.waitFor { ShadowDialog.getLatestDialog()?.window?.decorView
            ?.let { d -> Part6Demo.find(d) { it is TextView && it.isClickable && it.text == "Delete" } }?.also { confirm = it } != null })
        confirm!!.performClick()
        assertTrue(Screens.waitFor { Part6Demo.layout(screen); !Screens.visibleTexts(screen.window.decorView).contains("Button press detected.") })
        assertEquals(listOf("clip-1", "clip-2"), history.presenter.adapter.currentList!!.map { it.clipId })
        Screens.capture(screen, "job40-entry-history-locked-deleted")
    }
}
