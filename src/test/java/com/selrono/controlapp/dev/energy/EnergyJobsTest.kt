package com.selrono.controlapp.dev.energy

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.selrono.controlapp.dev.energy.mode.EnergyModeSelectionFragment
import com.selrono.controlapp.dev.energy.mode.behavior.EnergyModeBehaviorFragment
import com.selrono.controlapp.dev.energy.powerloads.EnergyPowerLoadsFragment
import org.robolectric.shadows.ShadowDialog
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.dev.energy.dashboard.EnergyDashboardFragment
import com.selrono.controlapp.dev.energy.utils.EnergyNumberUtils
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.settings.Settings
import com.selrono.controlapp.utilities.ServicesUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import stubs.controller.HomeController

/**
 * Energy (jobs 76-80): LaunchActivity > the home on the controller stand-in (its owner signed in) > the Energy
 * service, whose tree, live power, totals and history the stand-in answers from its circuits.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1400dp")
class EnergyJobsTest {

    private lateinit var controller: HomeController

    @Before
    fun setUp() {
        // The power-flow view's particles flow for as long as it is shown: frames come only as the test moves the clock.
        ShadowChoreographer.setPaused(true)
        controller = HomeController.start(HomeController.Settings().apply { webSocketPort = 0 })
    }

    @After
    fun tearDown() {
        Savant.control.disconnect()
        controller.close()
    }

    /** Job 76: the dashboard shows the home's consumption and the solar and grid flows the controller reports. */
    @Test
    fun dashboardShowsPowerFlow() {
        val screen = openEnergy()
        val dashboard = shown(screen, EnergyDashboardFragment::class.java)
        expectText(screen, dashboard, R.id.totalWattsTextView, watts(3250))
        expectText(screen, dashboard, R.id.solarFlowLevelTextView, watts(1800))
        expectText(screen, dashboard, R.id.solarFlowStatusTextView, screen.getString(R.string.producing))
        expectText(screen, dashboard, R.id.gridFlowLevelTextView, watts(1450))
        expectText(screen, dashboard, R.id.batteryChargeTextView, screen.getString(R.string.battery_charge, 82))
    }

    /** Job 79: Loads lists the controllable circuit; switching it off turns the controller's load off. */
    @Test
    fun loadSwitchesOff() {
        val screen = openEnergy()
        shown(screen, EnergyDashboardFragment::class.java)
        tab(screen, R.id.action_loads)
        val loads = shown(screen, EnergyPowerLoadsFragment::class.java)
        val list = loads.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(Screens.waitFor(10_000) { layOut(screen); Screens.visibleTexts(list).containsAll(listOf("Laundry", watts(650))) })
        list.findViewById<View>(R.id.powerLoadEllipsis).performClick()
        confirm()
        assertTrue(Screens.waitFor(10_000) { controller.getState("Energy.Circuit.Laundry.LoadOn") == false })
        assertTrue(Screens.waitFor(10_000) { layOut(screen); Screens.visibleTexts(list).contains(screen.getString(R.string.power_load_off)) })
        Screens.capture(screen, "energy-loads")
    }

    /** Job 80: Modes switches the energy mode, and its critical-load behaviour is chosen and saved. */
    @Test
    fun modeAndCriticalLoadBehaviour() {
        val screen = openEnergy()
        val dashboard = shown(screen, EnergyDashboardFragment::class.java)
        assertTrue(Screens.waitFor(10_000) { dashboard.requireView().findViewById<View>(R.id.modeSelectionButton).isShown })
        dashboard.requireView().findViewById<View>(R.id.modeSelectionButton).performClick()
        val modes = shown(screen, EnergyModeSelectionFragment::class.java)
        val cards = modes.requireView().findViewById<RecyclerView>(R.id.cardRecyclerView)
        assertTrue(Screens.waitFor(10_000) { (cards.adapter?.itemCount ?: 0) > 1 })
        layOut(screen)
        Screens.capture(screen, "energy-modes")
        println("MODES ${Screens.visibleTexts(cards)}")
        cards.scrollToPosition(1)
        Screens.waitFor(500) { false }
        layOut(screen)
        cards.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.bottomButton).performClick()
        confirm()
        assertTrue(Screens.waitFor(10_000) { controller.getState("Energy.Mode") == 1 })

        val last = cards.adapter!!.itemCount - 1
        cards.scrollToPosition(last)
        Screens.waitFor(500) { false }
        layOut(screen)
        cards.findViewHolderForAdapterPosition(last)!!.itemView.findViewById<View>(R.id.editBehaviorTextView).performClick()
        val behaviour = shown(Settings.open(screen, BaseFragmentSlidingActivity::class.java), EnergyModeBehaviorFragment::class.java)
        Settings.click(behaviour.requireView(), "Whole Home")
        behaviour.requireView().findViewById<View>(R.id.positiveButton).performClick()
        assertTrue(Screens.waitFor(10_000) { controller.getState("Energy.Mode.CLPMode") == "Whole Home" })
    }

    /** The Energy service of the home, launched the way a tap on its tile launches it. */
    private fun openEnergy(): BaseFragmentSlidingActivity {
        val users = Settings.signedInOnController()
        assertTrue(Screens.waitFor(20_000) { Savant.control.isReady })
        Screens.waitFor(3_000) { false }
        val energy = Savant.control.data.allDevices.first { it.serviceId == "SVC_ENV_ENERGYMONITOR" }
        ServicesUtils.launchHomeService(users, energy, null, null, null, null, false, false, false, false)
        return Settings.open(users, BaseFragmentSlidingActivity::class.java)
    }

    /** The shown fragment of [type] in [activity] (at any depth), once it has its view. */
    private fun <T : Fragment> shown(activity: FragmentActivity, type: Class<T>): T {
        var found: T? = null
        Screens.waitFor(10_000) { find(activity.supportFragmentManager, type)?.also { found = it } != null }
        Screens.waitFor(500) { false }
        return requireNotNull(found) { "no ${type.simpleName} in ${Screens.visibleTexts(activity.window.decorView)}" }
    }

    private fun <T : Fragment> find(fm: FragmentManager, type: Class<T>): T? {
        for (fragment in fm.fragments) {
            if (type.isInstance(fragment) && fragment.view?.isShown == true) return type.cast(fragment)
            find(fragment.childFragmentManager, type)?.let { return it }
        }
        return null
    }

    private fun expectText(activity: FragmentActivity, fragment: Fragment, id: Int, text: String) {
        val view = fragment.requireView().findViewById<TextView>(id)
        Screens.waitFor(10_000) { view.text.toString() == text }
        if (view.text.toString() != text) Screens.capture(activity, "energy-" + fragment.javaClass.simpleName)
        assertEquals("${Screens.visibleTexts(fragment.requireView())}", text, view.text.toString())
    }

    /** [power] as the energy screens write it. */
    private fun watts(power: Int) = EnergyNumberUtils.getFormattedEnergy(power)

    /** Lays [activity] out now: its lists make their rows only in a layout pass (frames wait for the clock here). */
    private fun layOut(activity: Activity) {
        val root = activity.window.decorView
        val size = activity.resources.displayMetrics
        root.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, size.widthPixels, size.heightPixels)
    }

    /** Taps the energy tab [id] once the screen shows it. */
    private fun tab(screen: FragmentActivity, id: Int) {
        val tabs = screen.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        assertTrue(Screens.waitFor(10_000) { tabs.menu.findItem(id)?.isVisible == true })
        tabs.selectedItemId = id
    }

    /** Answers the confirmation the screen asked with "Yes". */
    private fun confirm() {
        assertTrue(Screens.waitFor(5_000) { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positiveButton).performClick()
        Screens.waitFor(500) { false }
    }
}
