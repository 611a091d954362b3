package com.selrono.controlapp.dev.energy

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.tabs.TabLayout
import com.selrono.controlapp.Demo
import com.selrono.controlapp.dev.energy.donut.EnergyUsageDonutFragment
import com.selrono.controlapp.dev.energy.history.EnergyHistoryFragment
import com.selrono.controlapp.dev.energy.mode.EnergyModeSelectionFragment
import com.selrono.controlapp.dev.energy.mode.behavior.EnergyModeBehaviorFragment
import com.selrono.controlapp.dev.energy.powerloads.EnergyPowerLoadsFragment
import org.robolectric.shadows.ShadowDialog
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.dev.energy.dashboard.EnergyDashboardFragment
import com.selrono.controlapp.dev.energy.utils.EnergyNumberUtils
import com.selrono.controlapp.dev.energy.utils.EnergyViewUtils
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.DemoServices
import com.selrono.controlapp.settings.Settings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.roundToInt
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer
import stubs.controller.HomeController

/**
 * Energy: LaunchActivity > the home on the controller stand-in (its owner signed in) > the Energy
 * service, whose tree, live power, totals and history the stand-in answers from its circuits.
 */
@RunWith(RobolectricTestRunner::class)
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

    /**
     * The dashboard shows the home's consumption and the solar and grid flows the controller reports, each on
     * screen or scrolled to; a tap on the solar flow opens its history.
     */
    @Test
    fun dashboardShowsPowerFlow() {
        val screen = openEnergy()
        val dashboard = shown(screen, EnergyDashboardFragment::class.java)
        expectText(screen, dashboard, R.id.totalWattsTextView, watts(3250))
        expectText(screen, dashboard, R.id.solarFlowLevelTextView, watts(1800))
        expectText(screen, dashboard, R.id.solarFlowStatusTextView, screen.getString(R.string.producing))
        expectText(screen, dashboard, R.id.gridFlowLevelTextView, watts(1450))
        expectText(screen, dashboard, R.id.batteryChargeTextView, screen.getString(R.string.battery_charge, 34))
        Screens.capture(screen, "energy-dashboard")
        // the dial's scale labels stand whole inside it: nothing drawn on its lower edge
        val dial = dashboard.requireView().findViewById<View>(R.id.consumptionDial)
        val drawn = Bitmap.createBitmap(dial.width, dial.height, Bitmap.Config.ARGB_8888).also { dial.draw(Canvas(it)) }
        assertTrue("labels cut", (0 until drawn.width).all { Color.alpha(drawn.getPixel(it, drawn.height - 1)) == 0 })
        // the Power mix dial, the controller reporting grid 12.8 kW, solar 3 kW and a battery discharging 700 W: every label
        // and value stands inside the ring's hole, none on the ring or beyond it
        mapOf("Energy.Total.Net.Power" to 12800, "Energy.Circuit.Solar.Power" to -3000, "Energy.Circuit.Battery.Power" to -700,
            "Energy.Battery.OperatingMode" to 2).forEach(controller::setState)
        expectText(screen, dashboard, R.id.gridFlowLevelTextView, watts(12800))
        Screens.tap(dashboard.requireView().findViewById(R.id.dialTypeTextView))
        var pick: View? = null
        assertTrue(Screens.waitFor { pick = ShadowDialog.getLatestDialog()?.window?.decorView?.let { DemoServices.findText(it, screen.getString(R.string.power_mix)) }; pick != null })
        Screens.tap(pick!!)
        val mix = dashboard.requireView().findViewById<View>(R.id.powerMixDial)
        assertTrue(Screens.waitFor { mix.isShown })
        Screens.waitFor(2_500) { false } // the arches grow to their shares
        Screens.capture(screen, "energy-power-mix")
        val px = Bitmap.createBitmap(mix.width, mix.height, Bitmap.Config.ARGB_8888).also { mix.draw(Canvas(it)) }
        fun arch(x: Int, y: Int) = Color.alpha(px.getPixel(x, y)) in 0x70..0x90 // the ring: its colours at half strength
        fun band(y: Int, xs: IntProgression) = xs.firstOrNull { x -> (0 until 5).all { arch(x + it * xs.step, y) } } // 5 px of ring
        val edges = (0 until px.height).mapNotNull { y -> band(y, 0 until px.width / 2)?.let { y to it } }
        val outerLeft = edges.minOf { it.second }
        val row = edges.filter { it.second == outerLeft }.map { it.first }.average().roundToInt() // the ring's middle row
        val holeLeft = (outerLeft until px.width).first { !arch(it, row) }
        val holeRight = band(row, px.width - 1 downTo 0)!!.let { x -> (x downTo 0).first { !arch(it, row) } }
        val cx = (holeLeft + holeRight) / 2f
        val hole = (holeRight - holeLeft) / 2f
        val outer = cx - outerLeft
        val thin = 4 * screen.resources.displayMetrics.density // the ring's thin outer edge, in the labels' full colours
        val ink = (0 until px.width).flatMap { x -> (0 until px.height).map { x to it } }
            .filter { (x, y) -> Color.alpha(px.getPixel(x, y)) == 255 && hypot(x - cx, y - row.toFloat()) !in outer - 2..outer + thin + 3 }
        val out = ink.filter { (x, y) -> hypot(x - cx, y - row.toFloat()) >= hole }
        assertTrue("labels from row ${ink.minOfOrNull { it.second }} to ${ink.maxOfOrNull { it.second }}, the hole from ${row - hole} to ${row + hole}" +
            " around ($cx, $row), ring $outer: ${out.take(5).map { (x, y) -> "$x,$y " + Integer.toHexString(px.getPixel(x, y)) }}", ink.isNotEmpty() && out.isEmpty())
        Screens.tap(dashboard.requireView().findViewById(R.id.solarFlowContainer))
        val history = Demo.open(screen, BaseFragmentSlidingActivity::class.java)
        assertTrue(Screens.waitFor(10_000) { Screens.visibleTexts(history.window.decorView).any { it.endsWith(" " + history.getString(R.string.history)) } })
        Screens.capture(history, "energy-solar-history")
        // the battery's history: the charge the dashboard shows (34 %, 40 % either way over the day) on a 0-100 % axis
        Demo.back(history)
        Screens.tap(dashboard.requireView().findViewById(R.id.batteryFlowContainer))
        val battery = Demo.open(screen, BaseFragmentSlidingActivity::class.java)
        val charge = shown(battery, EnergyHistoryFragment::class.java).requireView().findViewById<LineChart>(R.id.chart)
        assertTrue(Screens.waitFor(10_000) { charge.data?.getDataSetByIndex(0)?.entryCount in 24..25 })
        val axis = charge.axisLeft.run { listOf(axisMinimum, axisMaximum).map(valueFormatter::getFormattedValue) }
        val values = charge.data.getDataSetByIndex(0).let { set -> (0 until set.entryCount).map { set.getEntryForIndex(it).y } }
        Screens.capture(battery, "energy-battery-history")
        assertTrue("$axis: $values", axis == listOf("0%", "100%") && values.all { it in 20f..48f } && values.distinct().size > 1 && abs(values.average() - 34) < 2)
    }

    /**
     * The dashboard's total opens the usage breakdown: the home's consumer groups, largest first, under their total
     * (shown once, with its label); its mode button opens the energy mode selection.
     */
    @Test
    fun usageListsConsumersByPower() {
        val screen = openEnergy()
        val dashboard = shown(screen, EnergyDashboardFragment::class.java)
        expectText(screen, dashboard, R.id.totalWattsTextView, watts(3250))
        Screens.tap(dashboard.requireView().findViewById(R.id.totalWattsContainer))
        val usage = shown(screen, EnergyUsageDonutFragment::class.java)
        expectText(screen, usage, R.id.valueTextView, watts(3250).substringBefore(' '))
        val list = usage.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val expected = listOf("Utility" to watts(650 + 1400), "Living Areas" to watts(1200))
        Screens.waitFor(10_000) { layOut(screen); rows(list, R.id.unitsTextView) == expected }
        assertEquals(expected, rows(list, R.id.unitsTextView))
        // each row reads in one line (dot, icon, name and watts side by side), its dot the colour of its slice (the rows take the slices' colours in turn)
        for (i in 0 until list.childCount) {
            val middles = listOf(R.id.energyUsageColorImageView, R.id.iconImageView, R.id.titleTextView, R.id.unitsTextView).map { list.getChildAt(i).findViewById<View>(it).run { top + height / 2 } }
            assertTrue("row $i: $middles", middles.maxOrNull()!! - middles.minOrNull()!! <= 1)
            val dot = list.getChildAt(i).findViewById<View>(R.id.energyUsageColorImageView)
            val drawn = Bitmap.createBitmap(dot.width, dot.height, Bitmap.Config.ARGB_8888).also { dot.draw(Canvas(it)) }
            assertEquals("row $i's dot", Integer.toHexString(screen.getColor(EnergyViewUtils.CONSUMPTION_COLORS[i])),
                Integer.toHexString(drawn.getPixel(dot.width / 2, dot.height / 2)))
        }
        // the total shows once, with its label
        val texts = Screens.visibleTexts(usage.requireView())
        assertEquals("$texts", 1, texts.count { it == watts(3250).substringBefore(' ') })
        assertTrue("$texts", texts.contains(screen.getString(R.string.consuming)))
        Screens.capture(screen, "energy-usage")
        Screens.tap(usage.requireView().findViewById(R.id.modeSelectionButton))
        shown(Settings.open(screen, BaseFragmentSlidingActivity::class.java), EnergyModeSelectionFragment::class.java)
    }

    /** History charts the chosen loads (one line each, and the legend), over an hour, a day or a year of months. */
    @Test
    fun historyChartsChosenLoadsByUnit() {
        val screen = openEnergy()
        shown(screen, EnergyDashboardFragment::class.java)
        tab(screen, "History")
        val history = shown(screen, EnergyHistoryFragment::class.java).requireView()
        val chart = history.findViewById<LineChart>(R.id.chart)
        val legend = history.findViewById<RecyclerView>(R.id.legendRecyclerView)
        val loads = listOf(screen.getString(R.string.total_consumption), "Battery", "Living Areas", "Sources", "Utility")
        Screens.waitFor(10_000) { layOut(screen); chart.data?.dataSetCount == 5 && legendRows(screen, legend) == loads }
        assertEquals(loads, legendRows(screen, legend)) // the legend scrolls to its last row

        Screens.tap(history.findViewById(R.id.loadSelectionButton))
        val selection = Settings.open(screen, BaseFragmentSlidingActivity::class.java)
        Screens.tap(DemoServices.findText(selection.window.decorView, "Living Areas")!!) // a finger on its label
        val chosen = loads - "Living Areas"
        val rows = selection.findViewById<RecyclerView>(R.id.recyclerView)
        fun ticked() = (0 until rows.childCount).map { rows.getChildAt(it) } // a row being replaced still shows until it has faded
            .filter { it.findViewById<CheckBox>(R.id.checkBox).isChecked }.map { it.findViewById<TextView>(R.id.titleTextView).text.toString() }
        assertTrue(Screens.waitFor(5_000) { ticked() == chosen })
        Screens.capture(selection, "energy-load-selection")
        Screens.tap(selection.findViewById(R.id.positiveButton))
        assertTrue(Screens.waitFor(5_000) { selection.isFinishing })
        Demo.back(selection)
        Screens.waitFor(10_000) { layOut(screen); chart.data.dataSetCount == 4 && legendRows(screen, legend) == chosen }
        assertEquals(chosen, legendRows(screen, legend))

        // The controller's points: every 5 minutes of the last hour, every hour of the last day, every 6 hours of the
        // last 4 weeks, every day of the last year. On Day and Week every axis label reads against what lies behind it.
        val tabs = history.findViewById<TabLayout>(R.id.tabLayout)
        for ((unit, points) in listOf(R.string.hour to 12..13, R.string.day to 24..25, R.string.week to 112..113, R.string.month to 365..367)) {
            Screens.tap((0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == screen.getString(unit) }.view)
            assertTrue(screen.getString(unit), Screens.waitFor(10_000) {
                chart.data.dataSetCount == 4 && (0 until 4).all { chart.data.getDataSetByIndex(it).entryCount in points } && chart.alpha == 1f
            })
            if (unit == R.string.day || unit == R.string.week) axisLabelsRead(screen, chart, "whole home, " + screen.getString(unit))
            // over the day Sources draws the solar production (1.8 kW on the day's curve), the battery its power (idle: 0 W), not its charge
            if (unit == R.string.day) line(chart, chosen.indexOf("Sources")).let { sources ->
                assertTrue("$sources", abs(sources.take(24).average() - 1800) < 5 && sources.distinct().size > 1 && line(chart, 1).all { it == 0f })
            }
        }
        Screens.capture(screen, "energy-history")
        // a load's own history (Utility, from the legend), on Day and Week
        Screens.tap(DemoServices.findText(Screens.scrollTo(legend) { DemoServices.findText(it, "Utility") != null }!!, "Utility")!!)
        var load: LineChart? = null
        assertTrue(Screens.waitFor(10_000) { load = Screens.shown(screen.window.decorView) { it is LineChart && it !== chart } as LineChart?; load != null })
        val loadTabs = (load!!.parent as View).findViewById<TabLayout>(R.id.tabLayout)
        for (unit in listOf(R.string.day, R.string.week)) {
            Screens.tap((0 until loadTabs.tabCount).map { loadTabs.getTabAt(it)!! }.first { it.text == screen.getString(unit) }.view)
            assertTrue(screen.getString(unit), Screens.waitFor(10_000) { load!!.data?.getDataSetByIndex(0)?.entryCount in (if (unit == R.string.day) 24..25 else 112..113) && load!!.alpha == 1f })
            axisLabelsRead(screen, load!!, "Utility, " + screen.getString(unit))
        }
        Screens.capture(screen, "energy-history-load")
        // Sources' own history (its breakdown) over the day draws the solar production's watts too: no charge added in
        tab(screen, "History")
        var row: View? = null
        assertTrue(Screens.waitFor(10_000) { row = Screens.shown(screen.window.decorView) { it is TextView && it.text == "Sources" }; row != null })
        Screens.tap(row!!)
        var own: LineChart? = null
        assertTrue(Screens.waitFor(10_000) { // the chart under the title Sources (the whole home's legend also lists Utility)
            own = Screens.shown(screen.window.decorView) { it is LineChart && (it.parent as View).let { p -> DemoServices.findText(p, "Sources") != null && DemoServices.findText(p, "Utility") == null } } as LineChart?; own != null })
        val ownTabs = (own!!.parent as View).findViewById<TabLayout>(R.id.tabLayout)
        Screens.tap((0 until ownTabs.tabCount).map { ownTabs.getTabAt(it)!! }.first { it.text == screen.getString(R.string.day) }.view)
        assertTrue(Screens.waitFor(10_000) { own!!.data?.getDataSetByIndex(0)?.entryCount in 24..25 && own!!.alpha == 1f })
        assertTrue("${line(own!!, 0)}", abs(line(own!!, 0).take(24).average() - 1800) < 5)
        Screens.capture(screen, "energy-history-sources")
    }

    /**
     * Every axis label of [chart] (the values left of its plot, the times under it), as the screen draws them, reads at
     * 4.5:1 or more against what lies behind it.
     */
    private fun axisLabelsRead(screen: Activity, chart: LineChart, what: String) {
        layOut(screen)
        val px = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888).also { screen.window.decorView.draw(Canvas(it)) }
        val at = IntArray(2).also { chart.getLocationInWindow(it) }
        val plot = chart.viewPortHandler.contentRect
        fun lum(c: Int) = listOf(Color.red(c), Color.green(c), Color.blue(c)).map { it / 255.0 }
            .map { if (it <= 0.03928) it / 12.92 else Math.pow((it + 0.055) / 1.055, 2.4) }.let { 0.2126 * it[0] + 0.7152 * it[1] + 0.0722 * it[2] }
        fun contrast(a: Int, b: Int) = (maxOf(lum(a), lum(b)) + 0.05) / (minOf(lum(a), lum(b)) + 0.05)
        // the y labels stand one above the other left of the plot, the x labels side by side under it
        for ((area, across) in listOf(Rect(0, 0, plot.left.toInt() - 1, chart.height) to false, Rect(plot.left.toInt(), plot.bottom.toInt() + 2, chart.width, chart.height) to true)) {
            area.offset(at[0], at[1])
            val behind = (area.left until area.right).flatMap { x -> (area.top until area.bottom).map { px.getPixel(x, it) } }.groupingBy { it }.eachCount().maxByOrNull { it.value }!!.key
            fun line(i: Int) = if (across) (area.top until area.bottom).map { px.getPixel(i, it) } else (area.left until area.right).map { px.getPixel(it, i) }
            val inked = (if (across) area.left until area.right else area.top until area.bottom).filter { i -> line(i).any { it != behind } }
            val labels = inked.fold(mutableListOf<MutableList<Int>>()) { runs, i -> runs.apply { if (lastOrNull()?.last() == i - 1) last().add(i) else add(mutableListOf(i)) } }
            val ratios = labels.map { run -> run.flatMap(::line).maxOf { contrast(it, behind) } }
            assertTrue("$what: ${if (across) "x" else "y"} labels at ${ratios.map { "%.1f".format(it) }}:1 on #${Integer.toHexString(behind)}", ratios.size >= 2 && ratios.all { it >= 4.5 })
        }
    }

    /** Loads lists the controllable circuit; switching it off turns the controller's load off. */
    @Test
    fun loadSwitchesOff() {
        val screen = openEnergy()
        shown(screen, EnergyDashboardFragment::class.java)
        tab(screen, "Loads")
        val loads = shown(screen, EnergyPowerLoadsFragment::class.java)
        val list = loads.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(Screens.waitFor(10_000) { layOut(screen); Screens.visibleTexts(list).containsAll(listOf("Laundry", watts(650))) })
        // every load is on: no button offers to turn them on; once one is off, it does
        val allOn = loads.requireView().findViewById<View>(R.id.allLoadsButton)
        Screens.waitFor(1_000) { false }
        assertFalse(allOn.isShown)
        Screens.tap(list.findViewById(R.id.powerLoadEllipsis))
        confirm()
        assertTrue(Screens.waitFor(10_000) { controller.getState("Energy.Circuit.Laundry.LoadOn") == false })
        assertTrue(Screens.waitFor(10_000) { layOut(screen); Screens.visibleTexts(list).contains(screen.getString(R.string.power_load_off)) })
        assertTrue(Screens.waitFor(10_000) { allOn.isShown })
        Screens.capture(screen, "energy-loads")
    }

    /** Loads' tabs: "All" then one per group with loads; picking a group keeps the tabs as they are. */
    @Test
    fun loadTabsAreAllThenEachGroup() {
        val screen = openEnergy()
        shown(screen, EnergyDashboardFragment::class.java)
        tab(screen, "Loads")
        val tabs = shown(screen, EnergyPowerLoadsFragment::class.java).requireView().findViewById<TabLayout>(R.id.tabLayout)
        fun names() = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        assertTrue(Screens.waitFor(10_000) { names() == listOf(screen.getString(R.string.all), "Utility") && tabs.selectedTabPosition == 0 })
        Screens.tap(tabs.getTabAt(1)!!.view)
        Screens.waitFor(1_000) { false }
        assertEquals(listOf(screen.getString(R.string.all), "Utility"), names())
        assertEquals(1, tabs.selectedTabPosition)
    }

    /** Modes switches the energy mode, and its critical-load behaviour is chosen and saved. */
    @Test
    fun modeAndCriticalLoadBehaviour() {
        val screen = openEnergy()
        val dashboard = shown(screen, EnergyDashboardFragment::class.java)
        assertTrue(Screens.waitFor(10_000) { dashboard.requireView().findViewById<View>(R.id.modeSelectionButton).isShown })
        Screens.tap(dashboard.requireView().findViewById(R.id.modeSelectionButton))
        val modes = shown(screen, EnergyModeSelectionFragment::class.java)
        val cards = modes.requireView().findViewById<RecyclerView>(R.id.cardRecyclerView)
        assertTrue(Screens.waitFor(10_000) { (cards.adapter?.itemCount ?: 0) > 1 })
        layOut(screen)
        Screens.capture(screen, "energy-modes")
        cards.scrollToPosition(1)
        Screens.waitFor(500) { false }
        layOut(screen)
        Screens.tap(cards.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.bottomButton))
        confirm()
        assertTrue(Screens.waitFor(10_000) { controller.getState("Energy.Mode") == 1 })

        val last = cards.adapter!!.itemCount - 1
        cards.scrollToPosition(last)
        Screens.waitFor(500) { false }
        layOut(screen)
        Screens.tap(cards.findViewHolderForAdapterPosition(last)!!.itemView.findViewById(R.id.editBehaviorTextView))
        val behaviour = shown(Settings.open(screen, BaseFragmentSlidingActivity::class.java), EnergyModeBehaviorFragment::class.java)
        // a finger on Whole Home's radio: its row takes the tap, and it alone shows ticked
        val rows = behaviour.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        fun ticked() = (0 until rows.childCount).map { rows.getChildAt(it) }
            .filter { it.findViewById<RadioButton>(R.id.radioButton).isChecked }.map { it.findViewById<TextView>(R.id.titleTextView).text.toString() }
        Screens.tap((DemoServices.findText(rows, "Whole Home")!!.parent as View).findViewById(R.id.radioButton))
        assertTrue("${ticked()}", Screens.waitFor(5_000) { ticked() == listOf("Whole Home") })
        Screens.capture(behaviour.requireActivity(), "energy-behaviour")
        Screens.tap(behaviour.requireView().findViewById(R.id.positiveButton))
        assertTrue(Screens.waitFor(10_000) { controller.getState("Energy.Mode.CLPMode") == "Whole Home" })
    }

    /** The home's Energy service, from the Living Room's Energy tile. */
    private fun openEnergy(): BaseFragmentSlidingActivity =
        HomeScreens.openService(Settings.homeOnController(), "Living Room", "SVC_ENV_ENERGYMONITOR", BaseFragmentSlidingActivity::class.java)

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
        Screens.waitFor(10_000) { view.text.toString() == text && !view.isLayoutRequested } // shown once laid out
        if (view.text.toString() != text) Screens.capture(activity, "energy-" + fragment.javaClass.simpleName)
        assertEquals("${Screens.visibleTexts(fragment.requireView())}", text, view.text.toString())
        // on the screen, or in a list that scrolls to it as a finger scrolls
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        assertTrue("$text on screen", view.isShown && view.getGlobalVisibleRect(Rect()))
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

    /** The watts [chart] draws on its line [i]. */
    private fun line(chart: LineChart, i: Int) = chart.data.getDataSetByIndex(i).let { set -> (0 until set.entryCount).map { set.getEntryForIndex(it).y } }

    /** The history legend's labels, row by row as a finger scrolls it from the top (and back). */
    private fun legendRows(activity: Activity, legend: RecyclerView) = (0 until (legend.adapter?.itemCount ?: 0)).map { i ->
        legend.scrollToPosition(i)
        layOut(activity)
        legend.findViewHolderForAdapterPosition(i)?.itemView?.findViewById<TextView>(R.id.labelTextView)?.text.toString()
    }.also { legend.scrollToPosition(0); layOut(activity) }

    /** Each shown row of [list]: its title and the text of its view [id]. */
    private fun rows(list: RecyclerView, id: Int) = (0 until list.childCount).map { list.getChildAt(it) }.map {
        it.findViewById<TextView>(R.id.titleTextView).text.toString() to it.findViewById<TextView>(id).text.toString()
    }

    /** Taps the energy tab labelled [title] once the screen shows it. */
    private fun tab(screen: FragmentActivity, title: String) {
        val tabs = screen.findViewById<BottomNavigationView>(R.id.bottomNavigation)
        var label: View? = null
        assertTrue(Screens.waitFor(10_000) { label = Screens.shown(tabs) { it is TextView && it.text.toString() == title }; label != null })
        Screens.tap(label!!)
    }

    /** Answers the confirmation the screen asked with "Yes". */
    private fun confirm() {
        var yes: View? = null
        assertTrue(Screens.waitFor(5_000) { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.positiveButton) != null }
            ?.findViewById<View>(R.id.positiveButton)?.takeIf { it.height > 0 }.also { yes = it } != null })
        Screens.tap(yes!!)
        Screens.waitFor(500) { false }
    }
}
