package com.selrono.controlapp.scenes

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TabHost
import android.widget.TabWidget
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.notifications.fragments.SceneConditionTypePickerFragment
import com.selrono.controlapp.scenes.fragments.SceneScheduleFragment
import com.selrono.controlapp.scenes.fragments.ScenesConditionsEditorActivity
import com.selrono.controlapp.settings.Settings
import com.selrono.controlapp.setup.scheduling.WeekdayPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowTabHost

/** Jobs 57-58: a scene's Edit option opens its settings: its info (name, global) and its schedule. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SceneSettingsTest.LayoutTabHost::class])
class SceneSettingsTest {

    /** Robolectric's TabHost looks its tab row up in the activity only; a fragment's TabHost holds its own. */
    @Implements(TabHost::class)
    class LayoutTabHost : ShadowTabHost() {
        @RealObject private lateinit var real: TabHost
        @Implementation override fun getTabWidget(): TabWidget = real.findViewById(android.R.id.tabs)
    }

    private fun openSettings(name: String): ScenesSettingsActivity {
        val home = Demo.startHome()
        val scenes = ScenesDemo.openScenes(home)
        val row = ScenesDemo.row(scenes, name)
        row.open(false)
        row.itemView.findViewById<View>(R.id.scene_edit_option).performClick()
        return Robolectric.buildActivity(ScenesSettingsActivity::class.java, Demo.next(home, ScenesSettingsActivity::class.java)).setup().get()
    }

    private fun save(settings: ScenesSettingsActivity) =
        settings.findViewById<View>(R.id.navigation_bar).findViewById<View>(com.selrono.controlapp.pro.R.id.positive_button).performClick()

    /** Job 57: the scene's Info renames it; Save sends it to the home. */
    @Test
    fun infoRenamesASceneAndSaveSendsIt() {
        val settings = openSettings("Good Morning")
        val id = ScenesController.getInstance().sceneItem.id
        Screens.capture(settings, "scene-settings")
        settings.findViewById<View>(R.id.leftText).performClick()
        val infoIntent = Demo.next(settings, SceneSettingsEditActivity::class.java)
        val info = Robolectric.buildActivity(SceneSettingsEditActivity::class.java, infoIntent).setup().get()
        info.findViewById<EditText>(R.id.name).setText("Rise and Shine")
        Screens.capture(info, "scene-info")
        info.findViewById<View>(R.id.navigation_bar).findViewById<View>(com.selrono.controlapp.pro.R.id.positive_button).performClick()
        assertTrue(info.isFinishing)
        shadowOf(settings).receiveResult(infoIntent, shadowOf(info).resultCode, null)

        save(settings)
        assertTrue("renamed", Screens.waitFor(5_000) { Savant.scenes.getSceneById(id)?.name == "Rise and Shine" })
        assertTrue(ScenesDemo.sent("UpdateScene", id))
    }

    /** Job 58: a schedule at a time on chosen days, added on the conditions tab and saved with the scene. */
    @Test
    fun scheduleOnChosenDaysIsSavedWithTheScene() {
        val settings = openSettings("Movie Night")
        val id = ScenesController.getInstance().sceneItem.id
        settings.findViewById<TabHost>(R.id.tabHost).setCurrentTab(1)
        settings.findViewById<View>(R.id.rightButton).performClick()
        val editorIntent = Demo.next(settings, ScenesConditionsEditorActivity::class.java)
        val editor = Robolectric.buildActivity(ScenesConditionsEditorActivity::class.java, editorIntent).setup().get()
        var schedule: SceneScheduleFragment? = null
        assertTrue(Screens.waitFor { editor.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<SceneScheduleFragment>().firstOrNull { it.view != null }?.also { schedule = it } != null })
        Settings.click(schedule!!.requireView(), editor.getString(R.string.days))
        val days = Demo.next(editor, WeekdayPickerActivity::class.java)
        val weekdays = booleanArrayOf(false, true, false, true, false, true, false)
        shadowOf(editor).receiveResult(days, Activity.RESULT_OK, Intent().putExtra("selected_item", weekdays))
        Screens.capture(editor, "scene-schedule")
        ScenesDemo.positive(editor.supportFragmentManager.fragments.filterIsInstance<SceneConditionTypePickerFragment>().first()).performClick()
        assertTrue(editor.isFinishing)
        shadowOf(settings).receiveResult(editorIntent, shadowOf(editor).resultCode, null)

        save(settings)
        assertTrue("schedule saved", Screens.waitFor(5_000) { Savant.scenes.getSceneById(id)?.schedule != null })
        val saved = Savant.scenes.getSceneById(id)
        assertEquals(weekdays.toList(), saved.schedule.scheduledDays)
        assertTrue(saved.isScheduled && saved.isActive)
    }
}
