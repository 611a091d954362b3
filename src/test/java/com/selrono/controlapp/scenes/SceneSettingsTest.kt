/*
 * Robolectric tests that edit an existing demo scene through its settings, reached via
 * `ScenesDemo.openSettings`. Each test reads the scene id from `ScenesController` while the
 * settings are open, changes the Info or the conditions tab, then saves. It waits until
 * `Savant.scenes.getSceneById(id)` shows the change. `openSchedule` and `finishSchedule` are used
 * as a pair on one editor: the first opens the schedule page, the second picks days and returns to
 * the settings, after which Save can be tapped.
 */
package com.selrono.controlapp.scenes

import android.graphics.Rect
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TabHost
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.notifications.fragments.SceneConditionTypePickerFragment
import com.selrono.controlapp.scenes.fragments.SceneScheduleFragment
import com.selrono.controlapp.scenes.fragments.ScenesConditionsEditorActivity
import com.selrono.controlapp.settings.Settings
import com.selrono.controlapp.view.ValuePicker
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** A scene's Edit option opens its settings: its info (name, global) and its schedule. */
@RunWith(RobolectricTestRunner::class)
class SceneSettingsTest {

    /** The schedule editor of the conditions tab's add button, and its schedule page. */
    private fun openSchedule(settings: ScenesSettingsActivity): Pair<ScenesConditionsEditorActivity, SceneScheduleFragment> {
        // Tab 1 is the conditions tab; `rightButton` is its add button.
        Screens.tap(settings.findViewById<TabHost>(R.id.tabHost).tabWidget.getChildTabViewAt(1))
        Screens.tap(settings.findViewById<View>(R.id.rightButton))
        val editor = Demo.open(settings, ScenesConditionsEditorActivity::class.java)
        var schedule: SceneScheduleFragment? = null
        // The schedule page sits one level down, in a child fragment manager of the editor's
        // fragments, so the search flattens those.
        assertTrue(Screens.waitFor { editor.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<SceneScheduleFragment>().firstOrNull { it.view != null }?.also { schedule = it } != null })
        return editor to schedule!!
    }

    /** The schedule page's Days picked in the weekday picker, then the editor's Done: back on the settings. */
    private fun finishSchedule(editor: ScenesConditionsEditorActivity, schedule: SceneScheduleFragment, weekdays: BooleanArray) {
        ScenesDemo.pickDays(editor, schedule.requireView(), weekdays)
        // Done is the positive button of the condition type picker; `first()` throws if that page
        // is absent.
        Screens.tap(ScenesDemo.positive(editor.supportFragmentManager.fragments.filterIsInstance<SceneConditionTypePickerFragment>().first()))
        // Done must finish the editor before `Demo.back` returns to the settings.
        assertTrue(editor.isFinishing)
        Demo.back(editor)
    }

    /** The scene's Info renames it; Save sends it to the home. */
    @Test
    fun infoRenamesASceneAndSaveSendsIt() {
        val settings = ScenesDemo.openSettings("Good Morning")
        // The id is taken now because `sceneItem` is the scene being edited; the name checked
        // later is looked up by this id.
        val id = ScenesController.getInstance().sceneItem.id
        Screens.capture(settings, "scene-settings")
        val info = ScenesDemo.openInfo(settings)
        info.findViewById<EditText>(R.id.name).setText("Rise and Shine")
        Screens.capture(info, "scene-info")
        ScenesDemo.done(info)

        ScenesDemo.save(settings)
        // The rename is only seen once the home's scene list holds the new name under the same id.
        assertTrue("renamed", Screens.waitFor(5_000) { Savant.scenes.getSceneById(id)?.name == "Rise and Shine" })
        // `ScenesDemo.sent` searches the demo log for an `UpdateScene` request that carries this
        // id.
        assertTrue(ScenesDemo.sent("UpdateScene", id))
    }

    /** Sharing a scene from its Info (confirmed in the dialog) makes it global once saved; its card shows the global mark. */
    @Test
    fun globalFlagFromInfoIsSavedAndShownOnItsCard() {
        val home = Demo.startHome()
        val settings = ScenesDemo.openSettings("Movie Night", home)
        val id = ScenesController.getInstance().sceneItem.id
        val info = ScenesDemo.openInfo(settings)
        // Tapping the global row opens a confirmation; `single()` requires exactly one such
        // dialog.
        Screens.tap(info.findViewById<View>(R.id.global_scene))
        val share = info.fragmentManager.fragments.filterIsInstance<SceneSettingsEditActivity.GlobalSceneMessageDialogFragment>().single()
        Screens.tap(share.view!!.findViewById<View>(R.id.dialog_button))
        // The row is checked only after the dialog's button is tapped.
        assertTrue(info.findViewById<SelectableTextListItemView>(R.id.global_scene).isChecked)
        ScenesDemo.done(info)

        ScenesDemo.save(settings)
        assertTrue("global saved", Screens.waitFor(5_000) { Savant.scenes.getSceneById(id)?.isGlobal == true })
        // The same home is reopened, so the card reflects the saved scene.
        val scenes = ScenesDemo.openScenes(home)
        assertTrue("global mark", Screens.waitFor { ScenesDemo.row(scenes, "Movie Night").itemView.findViewById<View>(R.id.global_status_frame).visibility == View.VISIBLE })
    }

    /** A schedule at a time on chosen days, added on the conditions tab and saved with the scene. */
    @Test
    fun scheduleOnChosenDaysIsSavedWithTheScene() {
        val settings = ScenesDemo.openSettings("Movie Night")
        val id = ScenesController.getInstance().sceneItem.id
        val (editor, schedule) = openSchedule(settings)
        Screens.capture(editor, "scene-schedule")
        // the editor's one tab shows its title whole, on one line
        val tab = editor.findViewById<TabLayout>(R.id.sliding_tabs).getTabAt(0)!!.customView!!.findViewById<TextView>(R.id.textView)
        val shown = Rect()
        assertEquals(editor.getString(R.string.scenes_schedule), tab.text.toString())
        // The title counts as whole only if its visible rect matches its full size, it takes one
        // line, and that line fits the width inside the padding.
        assertTrue("tab title whole", tab.getGlobalVisibleRect(shown) && shown.width() == tab.width && shown.height() == tab.height &&
            tab.layout.lineCount == 1 && tab.layout.getLineWidth(0) <= tab.width - tab.totalPaddingLeft - tab.totalPaddingRight)
        // All year turned off: the date range starts today, this month
        Settings.click(schedule.requireView(), editor.getString(R.string.all_year))
        // Sunday first: Monday, Wednesday and Friday are ticked.
        val weekdays = booleanArrayOf(false, true, false, true, false, true, false)
        finishSchedule(editor, schedule, weekdays)

        ScenesDemo.save(settings)
        assertTrue("schedule saved", Screens.waitFor(5_000) { Savant.scenes.getSceneById(id)?.schedule != null })
        val saved = Savant.scenes.getSceneById(id)
        assertEquals(weekdays.toList(), saved.schedule.scheduledDays)
        // `Calendar.MONTH` is zero-based while `startMonth` is a one-based string, so March gives
        // 2 + 1 = "3".
        assertEquals((Calendar.getInstance().get(Calendar.MONTH) + 1).toString(), saved.schedule.startMonth)
        assertTrue(saved.isScheduled && saved.isActive)
    }

    /**
     * A schedule at sunset with an offset, saved with the scene; its card's schedule mark then turns the schedule
     * off and on again.
     */
    @Test
    fun sunsetScheduleWithOffsetIsSavedAndItsCardTurnsItOffAndOn() {
        val home = Demo.startHome()
        val settings = ScenesDemo.openSettings("Movie Night", home)
        val id = ScenesController.getInstance().sceneItem.id
        val (editor, schedule) = openSchedule(settings)
        val page = schedule.requireView()
        Settings.click(page, editor.getString(R.string.type))
        // Sheet entry 1 is accepted once the schedule's type becomes `celestial`.
        Screens.pickFromSheet(editor.supportFragmentManager, 1) { schedule.mSchedule.type == "celestial" }
        Settings.click(page, editor.getString(R.string.celestial_reference))
        // Sheet entry 3 is accepted once the reference becomes `sunset`.
        Screens.pickFromSheet(editor.supportFragmentManager, 3) { schedule.mSchedule.celestialReference == "sunset" }
        Settings.click(page, editor.getString(R.string.time_offset))
        (Screens.shown(page) { it is ValuePicker } as ValuePicker).setPosition(12)
        val offset = editor.getString(R.string.time_offset)
        // The offset value is the text shown right after the offset label.
        assertTrue("offset shown", Screens.waitFor(3_000) { Screens.visibleTexts(page).let { it.getOrNull(it.indexOf(offset) + 1) } == "30 minutes" })
        assertTrue(Settings.shows(page, editor.getString(R.string.celestial_reference_sunset)))
        Screens.capture(editor, "scene-schedule-sunset")
        finishSchedule(editor, schedule, booleanArrayOf(true, false, false, false, false, false, true))

        ScenesDemo.save(settings)
        assertTrue("schedule saved", Screens.waitFor(5_000) { Savant.scenes.getSceneById(id)?.schedule != null })
        val saved = Savant.scenes.getSceneById(id).schedule
        // The 30 minutes shown are saved as 1800 (30 × 60), alongside the type and reference
        // picked.
        assertEquals(listOf("celestial", "sunset", 1800f), listOf(saved.type, saved.celestialReference, saved.scheduledTime))

        val scenes = ScenesDemo.openScenes(home)
        // Both helpers look the row up again on each call, since the card may be rebound after a
        // tap.
        fun mark() = ScenesDemo.row(scenes, "Movie Night").itemView.findViewById<View>(R.id.schedule_status_frame)
        // The icon is identified by the drawable resource it was created from, read through
        // Robolectric's shadow.
        fun icon() = shadowOf((mark().findViewById<ImageView>(R.id.schedule_status)).drawable).createdFromResId
        // The inverted timer icon marks an active schedule.
        assertTrue("scheduled, on", Screens.waitFor { mark().visibility == View.VISIBLE && icon() == R.drawable.ic_scene_timer_inverted_48 })
        Screens.tap(mark())
        // The first tap makes the scene inactive and switches the icon to the plain timer.
        assertTrue("off", Screens.waitFor(5_000) { Savant.scenes.getSceneById(id).isActive == false && icon() == R.drawable.ic_scene_timer_48 })
        Screens.tap(mark())
        // A second tap makes it active again, with the inverted icon back.
        assertTrue("on again", Screens.waitFor(5_000) { Savant.scenes.getSceneById(id).isActive && icon() == R.drawable.ic_scene_timer_inverted_48 })
    }
}
