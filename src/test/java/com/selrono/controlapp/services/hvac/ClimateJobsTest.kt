/*
 * Robolectric tests of the phone demo's climate screens. Each test reads the demo home's reported
 * state through Savant.states to confirm that a UI action reached the thermostat or the scheduler.
 * openClimate is the usual entry point: it opens a room's climate service and waits until the zone
 * name and temperature display appear. The tests cover the long-press quick control, the arrows
 * and options sheet, dragging the dial, the dehumidify slider, and the schedule list and editor.
 * thermostat, profiles and coolPoints read state, while openOptions and swipeLeft drive the UI.
 * Gestures are raw MotionEvents sent through dispatchTouchEvent, with the main looper idled or
 * polled afterwards.
 */
package com.selrono.controlapp.services.hvac

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.dialogs.MicroInteractionClimateFragment
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.DemoServices
import com.selrono.controlapp.services.hvac.climate.ClimateControlActivity
import com.selrono.controlapp.services.hvac.climate.scheduling.EditScheduleFieldActivityForResult
import com.selrono.controlapp.services.hvac.climate.scheduling.ScheduleEditorActivity
import com.selrono.controlapp.view.listitems.ClimateScheduleListItemView
import com.selrono.controlapp.view.listitems.ExpandableRadioGroupListItem
import com.selrono.controlapp.view.listitems.selectable.SelectableListItemView
import com.selrono.controlapp.widgets.hvac.ClimateRange
import com.selrono.uielements.dialog.BottomSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import savant.savantmvp.model.environmental.climate.TemperatureMode

/**
 * There is no JUnit rule here: each test starts a demo home itself, either directly or through
 * openClimate's default argument.
 */
@RunWith(RobolectricTestRunner::class)
class ClimateJobsTest {

    /** Phone Demo > [room] > its dock's Climate tile: the climate screen on [zone]'s thermostat. */
    private fun openClimate(room: String = "Living Room", zone: String = "Main Floor", home: HomeActivity = Demo.startHome()): ClimateControlActivity {
        // The default home is evaluated on each call, so a call without a home starts a new demo
        // home; climateSchedules passes its own home so that reopening reuses it.
        val climate = HomeScreens.openService(home, room, "SVC_ENV_HVAC", ClimateControlActivity::class.java)
        // Waiting for both the zone's name and the temperature view means the screen is showing
        // that thermostat before any test touches it.
        assertTrue(Screens.waitFor { DemoServices.find(climate, zone) != null && DemoServices.shown<View>(climate.window.decorView, R.id.display_temp) != null })
        return climate
    }

    /** On the two-set-point Second Floor, heating: the Master Bedroom's long-press control shows and raises its heat point. */
    @Test
    fun quickControlRaisesTheSecondFloorHeatPoint() {
        val home = Demo.startHome()
        // Holding the dock's climate tile for a second is a long press, which brings up the
        // quick-control fragment checked below.
        Screens.tap(HomeScreens.dockTile(HomeScreens.openRoom(home, "Master Bedroom"), "SVC_ENV_HVAC"), holdMs = 1_000)
        var dialog: MicroInteractionClimateFragment? = null
        // Fragments are polled until one of this type has a view; also stores each candidate, so
        // dialog holds the match when the wait ends.
        assertTrue(Screens.waitFor { home.supportFragmentManager.fragments.filterIsInstance<MicroInteractionClimateFragment>().firstOrNull { it.view != null }.also { dialog = it } != null })
        val view = dialog!!.requireView()
        // shows compares the centre view's visible texts exactly and in order: the heat label,
        // then the formatted point.
        fun shows(point: Int) = Screens.visibleTexts(view.findViewWithTag("center_set_point_view")) ==
            listOf(home.getString(R.string.heatAt), home.getString(R.string.climate_micro_interaction_label, point))
        assertTrue(Screens.waitFor { shows(66) })
        // The tap goes to the parent of the view tagged right_view, not to the tagged view itself.
        Screens.tap(view.findViewWithTag<View>("right_view").parent as View)
        // Idling the main looper over five seconds of simulated time lets delayed posts run before
        // the state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // startsWith lets both "67" and a decimal form such as "67.0" pass, and the dialog must
        // show 67 in the same poll.
        assertTrue(Screens.waitFor { Savant.states.getContentStateValue("HVAC Controller.HVAC_controller.ThermostatCurrentHeatPoint_2").toString().startsWith("67") && shows(67) })
    }

    /** The demo's Main Floor thermostat's [state], as the home reports it. */
    private fun thermostat(state: String): String =
        Savant.states.getContentStateValue("HVAC Controller.HVAC_controller.${state}_1").toString()

    /** The climate options sheet, opened with the toolbar's settings button. */
    private fun openOptions(climate: ClimateControlActivity): android.app.Dialog {
        // The toolbar's right button opens the options sheet.
        Screens.tap(climate.findViewById<View>(R.id.tool_bar).findViewById(R.id.rightButton))
        assertTrue(Screens.waitFor { ShadowDialog.getShownDialogs().any { it is BottomSheet && it.isShowing } })
        // Only a sheet that is still showing is returned, so one dismissed earlier in the test is
        // skipped.
        return ShadowDialog.getShownDialogs().last { it is BottomSheet && it.isShowing }
    }

    /** The arrows move the set point the dial shows, the options sheet sets mode and fan; dial and demo thermostat follow. */
    @Test
    fun setpointsModeAndFan() {
        val climate = openClimate()
        val root = climate.window.decorView
        val shown = DemoServices.shown<TextView>(root, R.id.display_temp)!!
        val dial = DemoServices.shown<ClimateRange>(root, R.id.range_arc)!!
        // The test starts from auto mode with 68 on the display, which is the heat point the up
        // arrow then raises.
        assertTrue(Screens.waitFor { dial.temperatureMode == TemperatureMode.MODE_AUTO && shown.text.toString() == "68" })
        Screens.tap(DemoServices.shown(root, R.id.up_arrow_holder)!!)   // auto: the heat point is the one selected
        // The state is polled first; the display is then checked without waiting, so it must
        // already read 69 once the thermostat reports it.
        assertTrue(Screens.waitFor { thermostat("ThermostatCurrentHeatPoint").startsWith("69") })
        assertEquals("69", shown.text.toString())

        val sheet = openOptions(climate)
        Screens.tap(sheet.findViewById<ExpandableRadioGroupListItem>(R.id.climate_control).getButton(2))   // Cool
        Screens.tap(sheet.findViewById<ExpandableRadioGroupListItem>(R.id.fan_control).getButton(0))       // fan On
        // After the switch to Cool, the display shows the cool point (76) in place of the heat
        // point.
        assertTrue(Screens.waitFor { dial.temperatureMode == TemperatureMode.MODE_COOL && shown.text.toString() == "76" })
        // No wait is needed here because the previous poll already saw the dial in cool mode.
        assertEquals("true", thermostat("IsCurrentHVACModeCool"))
        assertTrue(Screens.waitFor { thermostat("IsThermostatCurrentFanModeOn") == "true" })
        // Dismissing the sheet leaves the down arrow on the screen free to take the next tap.
        sheet.dismiss()

        Screens.tap(DemoServices.shown(root, R.id.down_arrow_holder)!!)  // cool: the cool point
        // In cool mode the down arrow lowers the cool point by one, from 76 to 75.
        assertTrue(Screens.waitFor { thermostat("ThermostatCurrentCoolPoint").startsWith("75") })
        assertEquals("75", shown.text.toString())
    }

    /** Dragging the dial's heat thumb along the arc sets the heat point the dial shows and the thermostat holds. */
    @Test
    fun draggingTheDialSetsTheHeatPoint() {
        val climate = openClimate()
        val root = climate.window.decorView
        val shown = DemoServices.shown<TextView>(root, R.id.display_temp)!!
        val dial = DemoServices.shown<ClimateRange>(root, R.id.range_arc)!!
        assertTrue(Screens.waitFor { dial.temperatureMode == TemperatureMode.MODE_AUTO && shown.text.toString() == "68" })
        // The arc runs clockwise from twelve o'clock around the dial's centre, a full turn for the whole range.
        val res = climate.resources
        // The arc's side is the dial's smaller dimension less two row04 and two row02 offsets; for
        // example, a 400×500 dial with 32 px and 16 px offsets gives 400 − 64 − 32 = 304, so the
        // radius is 152.
        val side = minOf(dial.width, dial.height) - 2 * res.getDimensionPixelOffset(R.dimen.row04) - 2 * res.getDimensionPixelOffset(R.dimen.row02)
        // The radius is also capped at half the root's width.
        val radius = minOf(side, root.width) / 2
        val at = IntArray(2).also { dial.getLocationInWindow(it) }
        fun point(value: Int): Pair<Float, Float> {
            // Multiplying by 3.6 turns a 0–100 progress into degrees: progress 25 gives 90°, three
            // o'clock.
            val angle = Math.toRadians(dial.progressFromValue(value) * 3.6)
            // x uses sin and y subtracts cos because screen y grows downward, so 0° lands straight
            // above the dial's centre.
            return Pair(at[0] + dial.width / 2f + radius * Math.sin(angle).toFloat(), at[1] + dial.height / 2f - radius * Math.cos(angle).toFloat())
        }
        fun touch(down: Long, action: Int, p: Pair<Float, Float>) {
            // A point outside 0–480 by 0–800 fails here, with the point in the message, rather
            // than as a touch that hits nothing.
            assertTrue("finger off the screen at $p", p.first in 0f..480f && p.second in 0f..800f)
            // Every event carries the same down time, so the views receive them as one gesture.
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p.first, p.second, 0)
            root.dispatchTouchEvent(event)
            event.recycle()
        }
        val down = SystemClock.uptimeMillis()
        touch(down, MotionEvent.ACTION_DOWN, point(68))
        // The finger moves value by value, through 67, 66 and 65, so the thumb follows the arc
        // instead of jumping.
        for (value in 67 downTo 65) touch(down, MotionEvent.ACTION_MOVE, point(value))
        touch(down, MotionEvent.ACTION_UP, point(65))
        // Idling runs whatever the touch events posted before the heat point is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Screens.waitFor { thermostat("ThermostatCurrentHeatPoint").startsWith("65") })
        assertEquals("65", shown.text.toString())
    }

    /** Humidity: dragging the options sheet's dehumidify slider sets the thermostat's dehumidify point. */
    @Test
    fun humidityFromOptions() {
        val climate = openClimate()
        val dial = DemoServices.shown<ClimateRange>(climate.window.decorView, R.id.range_arc)!!
        assertTrue(Screens.waitFor { dial.temperatureMode == TemperatureMode.MODE_AUTO })
        val sheet = openOptions(climate)
        val slider = sheet.window!!.decorView.findViewById<SeekBar>(R.id.seek_bar)
        // The target is four fifths of the way along the range; for example, min 0 and max 100
        // give 80.
        Screens.drag(slider, slider.min + (slider.max - slider.min) * 4 / 5)
        // This confirms that a SetDehumidifyPoint command was sent, separately from the state
        // check that follows.
        assertTrue(Screens.waitFor { DemoServices.sent().any { it.contains("SetDehumidifyPoint") } })
        // Any value other than "55" passes, so this only shows that the reported point changed.
        assertTrue(Screens.waitFor { thermostat("ThermostatCurrentDehumidifyPoint") != "55" })
    }

    /** The demo scheduler's profiles by name, as the home reports them. */
    @Suppress("UNCHECKED_CAST")
    private fun profiles(): Map<String, Map<String, Any?>> =
        (Savant.states.getContentStateValue("dis.hvacSchedule.Schedules") as Map<String, Map<String, Any?>>).values.associateBy { it["ProfileName"] as String }

    /**
     * Sums coolPoint over all of a profile's temperature points, counting a missing point as 0, so
     * lowering any one point lowers the sum; a profile name that is not present throws on !!.
     */
    @Suppress("UNCHECKED_CAST")
    private fun coolPoints(profile: String): Double =
        ((profiles()[profile]!!["ProfileSetPoints"] as Map<String, Any?>)["TemperaturePoints"] as List<Map<String, Any?>>)
            .sumOf { (it["coolPoint"] as Number?)?.toDouble() ?: 0.0 }

    /** A finger dragging the list row that holds [view] to the left, as far as the row is wide. */
    private fun swipeLeft(list: RecyclerView, view: View) {
        // The row is the RecyclerView's child, so its top is in list coordinates, and y is its
        // vertical middle.
        val row = DemoServices.row(view)
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        // The press starts 10 px in from the list's right edge.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.width - 10f, y, 0))
        // The moves go to 85%, 60%, 30% and 2% of the width, 20 ms apart; on a 480 px list that is
        // 408, 288, 144 and 9.6.
        for ((i, x) in listOf(0.85f, 0.6f, 0.3f, 0.02f).withIndex()) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * (i + 1), MotionEvent.ACTION_MOVE, list.width * x, y, 0))
            // After each move the list is drawn into a throwaway bitmap, so its drawing pass runs
            // between moves.
            list.draw(Canvas(Bitmap.createBitmap(list.width, list.height, Bitmap.Config.ARGB_8888)))
        }
        // The finger lifts 200 ms after the press, at the last move's x.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, list.width * 0.02f, y, 0))
        Screens.waitFor(500) { false }
    }

    /** The schedule button lists the schedules; one is activated, one opened, edited and saved, one deleted (it stays gone). */
    @Test
    fun climateSchedules() {
        val home = Demo.startHome()
        // The home is kept so that the later reopening of the climate screen uses the same demo
        // home.
        var climate = openClimate("Master Bedroom", "Second Floor", home)
        Screens.tap(climate.findViewById(R.id.btn_schedule))
        // The schedule list must show all three profiles before any row is used.
        assertTrue(Screens.waitFor { listOf("Summer", "Winter", "Spring").all { DemoServices.find(climate, it) != null } })

        // activate Winter with its row's switch
        val winter = DemoServices.row(DemoServices.find(climate, "Winter")!!).findViewById<ClimateScheduleListItemView>(R.id.schedule_item_layout)
        // the list slides up over the frames the screen draws
        assertTrue("the schedule list slid up", Screens.waitFor { Screens.capture(climate, "climate-schedules"); winter.getSelectableTop().getCompoundButton().getGlobalVisibleRect(Rect()) })
        // Tapping the switch is what activates Winter, and the scheduler's profile state must then
        // report it as active.
        Screens.tap(winter.getSelectableTop().getCompoundButton())
        assertTrue(Screens.waitFor { profiles()["Winter"]?.get("Active") == true })

        // open Summer, lower the first card's cool point, save
        val before = coolPoints("Summer")
        // Tapping the Summer row itself opens the schedule editor.
        Screens.tap(DemoServices.row(DemoServices.find(climate, "Summer")!!))
        val editor = Demo.open(climate, ScheduleEditorActivity::class.java)
        // The condition is never true, so this just lets 300 ms pass before the capture.
        Screens.waitFor(300) { false }
        Screens.capture(editor, "climate-schedule-editor")
        val down = DemoServices.shown<View>(editor.window.decorView, R.id.right_arrow_down)!!
        // The cool point's text is the right_temp view that shares a parent with the down arrow.
        val point = (down.parent as View).findViewById<TextView>(R.id.right_temp)
        // The expected text is the shown point minus one, for example "78" becomes "77"; toInt
        // throws if the text is not a plain integer.
        val lowered = (point.text.toString().toInt() - 1).toString()
        Screens.tap(down)
        assertTrue("the card shows the lowered point", Screens.waitFor { point.text.toString() == lowered })
        // The pinned view's positive button saves, and the editor must already be finishing right
        // after the tap.
        Screens.tap(editor.findViewById<View>(R.id.pinned_view).findViewById(com.selrono.controlapp.pro.R.id.positive_button))
        assertTrue(editor.isFinishing)
        Demo.back(editor)
        // The 0.01 margin keeps floating-point noise from counting as a drop in Summer's summed
        // cool points.
        assertTrue(Screens.waitFor { coolPoints("Summer") < before - 0.01 })
        assertTrue("Summer's row shows the saved point", Screens.waitFor { Screens.capture(climate, "climate-schedules-saved")
            // The row must show a text that starts with the lowered point followed by a degree
            // sign.
            Screens.visibleTexts(DemoServices.row(DemoServices.find(climate, "Summer")!!)).any { it.startsWith("$lowered°") } })

        // delete Spring: swipe its row open, then its delete option
        val list = DemoServices.row(DemoServices.find(climate, "Spring")!!).parent as RecyclerView
        swipeLeft(list, DemoServices.find(climate, "Spring")!!)
        // The delete option is tapped only after the swipe has opened the row.
        Screens.tap(DemoServices.row(DemoServices.find(climate, "Spring")!!).findViewById(R.id.schedule_delete_option))
        assertTrue(Screens.waitFor { DemoServices.find(climate, "Spring") == null })
        @Suppress("UNCHECKED_CAST")
        fun names() = (Savant.states.getContentStateValue("dis.hvacSchedule.ProfileNamesAndDates") as Map<String, Map<String, Any?>>)["ProfileNamesAndDates"]!!.keys
        // The set must equal exactly Summer and Winter, so a leftover Spring entry fails it.
        assertTrue(Screens.waitFor { names() == setOf("Summer", "Winter") })

        // the list closed (Back) and reopened, then the climate screen left (Back) and opened again: Spring stays gone
        for (again in listOf(false, true)) {
            Screens.tap(climate.findViewById<View>(R.id.tool_bar).findViewById(R.id.leftButton))
            if (again) {
                // A second tap on the left button, once the list is closed, leaves the climate
                // screen.
                Screens.tap(climate.findViewById<View>(R.id.tool_bar).findViewById(R.id.leftButton))
                assertTrue(climate.isFinishing)
                Demo.back(climate)
                // The screen reopens on the same home, so any Spring found would come from the
                // state that home keeps.
                climate = openClimate("Master Bedroom", "Second Floor", home)
            }
            Screens.tap(climate.findViewById(R.id.btn_schedule))
            assertTrue(Screens.waitFor { DemoServices.find(climate, "Winter")?.getGlobalVisibleRect(Rect()) == true })
            // This passes only if Spring never appears during the whole 2 s wait.
            assertFalse("Spring listed again", Screens.waitFor(2_000) { DemoServices.find(climate, "Spring") != null })
        }
    }

    /**
     * A new schedule: its settings panel titles each row, shows a date wheel only when its row is tapped, is
     * opaque and keeps its taps (SAVE under it saves nothing); Mode Heat is picked from its list; All days follows a day's tick; the timeline shows each
     * set point and a tap on one selects it; the schedule is saved with Heat.
     */
    @Test
    fun newScheduleInHeat() {
        val climate = openClimate("Master Bedroom", "Second Floor")
        Screens.tap(climate.findViewById(R.id.btn_schedule))
        assertTrue(Screens.waitFor { DemoServices.find(climate, "Summer")?.getGlobalVisibleRect(Rect()) == true })
        // On the schedule list, the toolbar's right button opens a new schedule in the editor.
        Screens.tap(climate.findViewById<View>(R.id.tool_bar).findViewById(R.id.rightButton))
        val editor = Demo.open(climate, ScheduleEditorActivity::class.java)
        val fields = editor.findViewById<ViewGroup>(R.id.fragment_anchor)
        // The editor's settings panel is ready once its mode row is shown.
        assertTrue(Screens.waitFor { fields.findViewById<View>(R.id.mode)?.isShown == true })
        Screens.capture(editor, "climate-schedule-new")
        val wheels = listOf(R.id.date_picker_start, R.id.date_picker_end).map { fields.findViewById<View>(it) }
        // Both date wheels start hidden.
        assertEquals(listOf(false, false), wheels.map { it.isShown })
        Screens.tap(fields.findViewById(R.id.all_year))   // untick: the date rows show
        val titles = listOf(R.string.all_year, R.string.start_date, R.string.end_date, R.string.climate_days, R.string.climate_thermostats, R.string.climate_mode)
        // containsAll makes the order and any extra texts irrelevant; the message lists what was
        // actually visible.
        assertTrue(Screens.visibleTexts(fields).toString(), Screens.visibleTexts(fields).containsAll(titles.map { editor.getString(it) }))
        // Showing the date rows does not yet show their wheels.
        assertEquals(listOf(false, false), wheels.map { it.isShown })
        Screens.tap(fields.findViewById(R.id.start_date))
        // A tap on the start row shows only the start wheel.
        assertEquals(listOf(true, false), wheels.map { it.isShown })
        Screens.capture(editor, "climate-schedule-new-start-date")
        Screens.tap(fields.findViewById(R.id.start_date))
        // An alpha of 255 means the panel's first child is fully opaque; the cast fails if the
        // background is not a ColorDrawable.
        assertEquals(255, (fields.getChildAt(0).background as ColorDrawable).alpha)
        val save = editor.findViewById<View>(R.id.pinned_view).findViewById<View>(com.selrono.controlapp.pro.R.id.positive_button)
        Screens.tap(save)   // under the panel
        // Passes only if the editor does not finish within a second of the tap on SAVE under the
        // panel.
        assertFalse("SAVE under the panel took the tap", Screens.waitFor(1_000) { editor.isFinishing })

        Screens.tap(fields.findViewById(R.id.mode))
        // The mode list opens as its own result activity.
        val modes = Demo.open(editor, EditScheduleFieldActivityForResult::class.java)
        val heat = editor.getString(R.string.heat)
        assertTrue(Screens.waitFor { DemoServices.find(modes, heat)?.isShown == true })
        // The test taps Heat's row, not just its text.
        Screens.tap(DemoServices.row(DemoServices.find(modes, heat)!!))
        Screens.capture(modes, "climate-schedule-modes")
        Screens.tap(modes.findViewById(com.selrono.controlapp.pro.R.id.positive_button))
        assertTrue(Screens.waitFor { modes.isFinishing })
        Demo.back(modes)
        // Heat must appear on the mode row after the mode list closes.
        assertTrue(Screens.waitFor { Screens.visibleTexts(fields.findViewById(R.id.mode)).contains(heat) })
        // Days: unticking Monday unticks All days, ticking it again ticks All days again; All days sets every day
        Screens.tap(fields.findViewById(R.id.days))
        val days = Demo.open(editor, EditScheduleFieldActivityForResult::class.java)
        // ticked reads the row's compound button and throws if the row is not a
        // SelectableListItemView.
        fun ticked(text: String) = (DemoServices.row(DemoServices.find(days, text)!!) as SelectableListItemView).compoundButton.isChecked
        val all = editor.getString(R.string.all_days)
        // All days is ticked when the day list opens.
        assertTrue(Screens.waitFor { DemoServices.find(days, "Monday") != null && ticked(all) })
        for (tick in listOf(false, true)) {
            Screens.tap(DemoServices.row(DemoServices.find(days, "Monday")!!))
            // In the first pass Monday and All days must both be unticked; in the second, both
            // ticked.
            assertTrue("Monday ticked: $tick", Screens.waitFor { ticked("Monday") == tick && ticked(all) == tick })
            if (!tick) Screens.capture(days, "climate-schedule-days")
        }
        for (tick in listOf(false, true)) {   // All days unticks every day, then ticks them again
            Screens.tap(DemoServices.row(DemoServices.find(days, all)!!))
            // All days, Monday and Sunday are checked together after each tap on All days.
            assertTrue("All days ticked: $tick", Screens.waitFor { listOf(all, "Monday", "Sunday").all { ticked(it) == tick } })
        }
        Screens.tap(days.findViewById(com.selrono.controlapp.pro.R.id.positive_button))
        assertTrue(Screens.waitFor { days.isFinishing })
        Demo.back(days)
        // Next is the positive button inside the panel, and the panel is gone once fields has no
        // children.
        Screens.tap(fields.getChildAt(0).findViewById(com.selrono.controlapp.pro.R.id.positive_button))   // Next
        assertTrue(Screens.waitFor { fields.childCount == 0 })

        Screens.tap(editor.findViewById<View>(R.id.tool_bar).findViewById(R.id.rightButton))   // a second set point
        val timeline = editor.findViewById<ViewGroup>(R.id.scroll_view).getChildAt(0) as ViewGroup
        val pager = editor.findViewById<ViewPager>(R.id.view_pager)
        // Two set points give two pager pages, and the timeline then holds three children.
        assertTrue(Screens.waitFor { pager.adapter!!.count == 2 && timeline.childCount == 3 })
        Screens.capture(editor, "climate-schedule-new-timeline")
        // single throws unless each timeline child shows exactly one text, which must be all
        // digits.
        assertTrue((0 until 3).all { Screens.visibleTexts(timeline.getChildAt(it)).single().matches(Regex("\\d+")) })
        // The other page is 1 minus the current one: 0 gives 1 and 1 gives 0.
        val other = 1 - pager.currentItem
        Screens.tap(timeline.getChildAt(other))
        assertTrue(Screens.waitFor { pager.currentItem == other })
        // This is the same SAVE button as before, now tapped with the panel closed.
        Screens.tap(save)
        Demo.back(editor)
        // The new schedule is looked up by its default name string.
        val name = editor.getString(R.string.climate_schedule_new)
        // The scheduler must report the new profile with Mode set to Heat.
        assertTrue(Screens.waitFor { profiles()[name]?.get("Mode") == "Heat" })
        // The saved days must be 0 through 6, all seven days.
        assertEquals((0..6).toList(), (profiles()[name]!!["ProfileDays"] as List<*>).map { (it as Number).toInt() })
        // saved with All year unticked: its row lists the date range
        assertTrue("the new schedule's row lists its dates", Screens.waitFor { Screens.capture(climate, "climate-schedules-new")
            // The regex matches a text ending in a comma and then two dates, as in "Heat,Jan 05 -
            // Feb 10".
            DemoServices.find(climate, name)?.let { Screens.visibleTexts(DemoServices.row(it)) }.orEmpty().any { it.matches(Regex(".*,\\w{3} \\d{2} - \\w{3} \\d{2}")) } })
    }
}
