package com.selrono.controlapp.scenes

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.home.HomePanelFragment
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.launch.LaunchActivity
import com.selrono.controlapp.notifications.fragments.SceneConditionTypePickerFragment
import com.selrono.controlapp.notifications.fragments.SceneGlobalPickerFragment
import com.selrono.controlapp.scenes.fragments.NameCollisionSceneFragment
import com.selrono.controlapp.scenes.fragments.NameScenePickerFragment
import com.selrono.controlapp.scenes.fragments.SceneImagePickerFragment
import com.selrono.controlapp.settings.Settings
import com.selrono.controlapp.setup.scheduling.WeekdayPickerActivity
import com.selrono.controlapp.setup.scenes.SceneOverviewFragment
import com.selrono.controlapp.scenes.fragments.ScenesFragment
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView
import com.selrono.controlapp.view.cards.message.runtimepermissions.ExternalStorageSceneSetupExplanatoryActivity
import com.selrono.uielements.SavantToolbar
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLog
import stubs.host.PermissionDialog

/** LaunchActivity > Phone Demo, then the home's Scenes panel. */
object ScenesDemo {

    /** Phone Demo pressed and the demo home loaded with its scenes (the home screen is not built). */
    fun startReady(): LaunchActivity {
        val launch = Demo.launch()
        Screens.tap(launch.findViewById<View>(R.id.btnPhoneDemo))
        assertTrue("demo ready", Screens.waitFor(60_000) { Savant.control.isReady && Savant.scenes.scenesList.isNotEmpty() })
        return launch
    }

    /** A room opened on the home screen, then its toolbar's Scenes button: the Scenes panel, once the demo scenes are listed. */
    fun openScenes(home: HomeActivity = Demo.startHome()): ScenesFragment {
        if (home.currentPanel != HomePanelFragment.Panel.SCENES) // a panel already shown stays
            Screens.tap(HomeScreens.openRoom(home, "Living Room").requireView().findViewById<SavantToolbar>(R.id.tool_bar).rightText)
        var fragment: ScenesFragment? = null
        assertTrue("scenes listed", Screens.waitFor(20_000) {
            fragment = home.homePanelFragment.childFragmentManager.fragments.filterIsInstance<ScenesFragment>().firstOrNull()
            fragment?.view != null && grid(fragment!!).adapter!!.itemCount > 0
        })
        return fragment!!
    }

    fun grid(fragment: ScenesFragment): RecyclerView = fragment.requireView().findViewById(R.id.grid)

    /** The row showing the scene called [name], the grid scrolled to it as a finger scrolls it. */
    fun row(fragment: ScenesFragment, name: String): ScenesAdapter.ViewHolder {
        val grid = grid(fragment)
        val row = Screens.scrollTo(grid) { it.findViewById<TextView>(R.id.title).text.toString() == name }
            ?: throw AssertionError("no row $name in ${titles(fragment)}")
        return grid.getChildViewHolder(row) as ScenesAdapter.ViewHolder
    }

    /** The scene names the grid shows, in order, the grid scrolled from top to bottom. */
    fun titles(fragment: ScenesFragment): List<String> {
        val titles = mutableListOf<String>()
        Screens.scrollTo(grid(fragment)) { titles.add(it.findViewById<TextView>(R.id.title).text.toString()); false }
        return titles
    }

    /** The scene card's Edit option: the settings of the scene called [name] (its services and conditions tabs). */
    fun openSettings(name: String, home: HomeActivity = Demo.startHome()): ScenesSettingsActivity {
        val row = row(openScenes(home), name)
        row.open(false)
        Screens.tap(row.itemView.findViewById<View>(R.id.scene_edit_option))
        return Demo.open(home, ScenesSettingsActivity::class.java)
    }

    /** The settings' Info (name, image, fade time, global flag). */
    fun openInfo(settings: ScenesSettingsActivity): SceneSettingsEditActivity {
        Screens.tap(settings.findViewById<View>(R.id.leftText))
        return Demo.open(settings, SceneSettingsEditActivity::class.java)
    }

    /** Info's Done: back on the settings, which get its result. */
    fun done(info: SceneSettingsEditActivity) {
        Screens.tap(ScenesDemo.positive(info.findViewById<View>(R.id.navigation_bar)))
        assertTrue(info.isFinishing)
        Demo.back(info)
    }

    /** The settings' Save: the scene is sent to the home; once it takes it, the settings close (or a taken name shows). */
    fun save(settings: ScenesSettingsActivity) {
        Screens.tap(positive(settings.findViewById<View>(R.id.navigation_bar)))
        Screens.waitFor(5_000) { settings.isFinishing || settings.supportFragmentManager.fragments.any { it is NameCollisionSceneFragment } }
        if (settings.isFinishing) Demo.back(settings)
    }

    /**
     * A schedule page's Days row: the weekday picker, where each day whose tick differs from [weekdays] (Sunday first) is
     * tapped, then its Done; back on [from].
     */
    fun pickDays(from: Activity, page: View, weekdays: BooleanArray) {
        Settings.click(page, from.getString(R.string.days))
        val picker = Demo.open(from, WeekdayPickerActivity::class.java)
        val days = listOf(R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday)
        for ((day, name) in days.withIndex()) {
            val row = Screens.shown(picker.window.decorView) { it is SelectableTextListItemView && picker.getString(name) in Screens.visibleTexts(it) }
            if ((row as SelectableTextListItemView).isChecked != weekdays[day]) Settings.click(picker, picker.getString(name))
        }
        Screens.capture(picker, "scene-schedule-days")
        Screens.tap(positive(picker.window.decorView))
        assertTrue("days picked", picker.isFinishing)
        Demo.back(picker)
    }

    fun sceneNamed(name: String) = Savant.scenes.scenesList.firstOrNull { it.name == name }

    /** Whether the demo home was sent the scene request [request] naming [id]. */
    fun sent(request: String, id: String) = ShadowLog.getLogsForTag("SavantControlDEMO").any {
        it.msg.contains("DIS Request: $request\n") && it.msg.contains("id=$id")
    }

    /** The page of [type] that the guided setup [activity] shows now. */
    fun <T : Fragment> page(activity: FragmentActivity, type: Class<T>): T {
        var page: T? = null
        assertTrue("${type.simpleName} shown", Screens.waitFor {
            page = activity.supportFragmentManager.fragments.filterIsInstance(type).firstOrNull { it.userVisibleHint && it.view != null }
            page != null
        })
        return page!!
    }

    fun positive(page: Fragment): View = positive(page.requireView())
    fun positive(footer: View): View = footer.findViewById(com.selrono.controlapp.pro.R.id.positive_button)

    /**
     * The end of the create flow, from its services overview: no schedule (unless [schedule] sets one), not global, the suggested [name], the
     * first stock image (storage access explained, asked for and allowed); the new scene is in the home's list. [named] looks at
     * the names page before the name is picked.
     */
    fun finishNewScene(overview: SceneOverviewSetupActivity, name: String, named: (NameScenePickerFragment) -> Unit = {},
                       schedule: (SceneConditionTypePickerFragment) -> Unit = { Screens.tap(positive(it)) }) {
        Screens.tap(positive(page(overview, SceneOverviewFragment::class.java)))
        schedule(page(overview, SceneConditionTypePickerFragment::class.java))
        Screens.tap(positive(page(overview, SceneGlobalPickerFragment::class.java)))
        val names = page(overview, NameScenePickerFragment::class.java).also(named)
        Settings.click(names.requireView(), name)
        Screens.tap(positive(names))
        val explain = Demo.open(overview, ExternalStorageSceneSetupExplanatoryActivity::class.java) // the image page needs storage
        Screens.tap(explain.findViewById<View>(com.selrono.controlapp.pro.R.id.positive_button))
        PermissionDialog.allow(explain)
        Demo.back(explain)
        val images = page(overview, SceneImagePickerFragment::class.java).requireView().findViewById<RecyclerView>(com.selrono.controlapp.pro.R.id.recycler_view)
        assertTrue("stock images", Screens.waitFor { images.findViewHolderForAdapterPosition(0) != null })
        Screens.tap(images.findViewHolderForAdapterPosition(0)!!.itemView)
        Screens.tap(positive(page(overview, SceneImagePickerFragment::class.java)))
        assertTrue("scene $name created", Screens.waitFor(10_000) { sceneNamed(name) != null })
    }
}
