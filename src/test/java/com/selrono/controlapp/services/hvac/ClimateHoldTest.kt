/*
 * Opens the climate screen through HomeScreens on the controller-backed home and checks what its
 * schedule label shows. One test holds the temperature from the hold list, opened by a long press,
 * and then resumes the schedule; it watches the label switch from the schedule's name to the
 * holding text and back. The other test toggles schedule switches and checks the label and the
 * displayed temperature. The private pick helper does the long press and the row tap, waits for
 * the hold screen to finish and backs out of it, so each call returns to the climate screen.
 */
package com.selrono.controlapp.services.hvac

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.DemoServices
import com.selrono.controlapp.services.hvac.climate.ClimateControlActivity
import com.selrono.controlapp.services.hvac.climate.ClimateHoldActivity
import com.selrono.controlapp.settings.Settings
import com.selrono.controlapp.view.listitems.ClimateScheduleListItemView
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalTime

/** On the controller stand-in: a long press on the temperature opens the hold periods, the one picked is shown; the running schedule. */
@RunWith(RobolectricTestRunner::class)
class ClimateHoldTest {

    /**
     * JUnit applies this rule around each test in the class.
     */
    @get:Rule
    val home = Settings.OnController()

    @Test
    fun aHoldIsShownUntilTheScheduleResumes() {
        val climate = HomeScreens.openService(Settings.homeOnController(), "Living Room", "SVC_ENV_HVAC", ClimateControlActivity::class.java)
        val label = climate.findViewById<TextView>(R.id.schedule_label)
        val schedule = climate.getString(R.string.schedule_name, "Summer")
        // The label must first read Summer's formatted name, so the later return to that same text
        // shows the schedule really resumed.
        assertTrue("label: ${label.text}", Screens.waitFor { label.isShown && label.text.toString() == schedule })

        pick(climate, "Hold for 1 hour")
        // While a hold runs, the label shows the holding string in place of any schedule name.
        assertTrue("label: ${label.text}", Screens.waitFor { label.isShown && label.text.toString() == climate.getString(R.string.holding) })
        Screens.capture(climate, "climate-holding")

        pick(climate, "Resume schedule")
        assertTrue("label: ${label.text}", Screens.waitFor { label.isShown && label.text.toString() == schedule })
    }

    /** On the controller stand-in: with Summer switched off and Winter on, the Second Floor shows Winter and its heat point for now. */
    @Test
    fun theScheduleSwitchedOnRuns() {
        val climate = HomeScreens.openService(Settings.homeOnController(), "Master Bedroom", "SVC_ENV_HVAC", ClimateControlActivity::class.java)
        val label = climate.findViewById<TextView>(R.id.schedule_label)
        assertTrue("label: ${label.text}", Screens.waitFor { label.isShown && label.text.toString() == climate.getString(R.string.schedule_name, "Summer") })
        Screens.tap(climate.findViewById(R.id.btn_schedule))
        // The condition is never true, so this only lets a second pass before the capture.
        Screens.waitFor(1_000) { false }
        Screens.capture(climate, "climate-schedules-controller")
        // Each row's switch is tapped once, toggling Summer off and Winter on.
        for (name in listOf("Summer", "Winter")) {
            // A row can be found before it is on screen, so the test waits until it has a visible
            // rectangle before tapping its switch.
            assertTrue(Screens.waitFor { DemoServices.find(climate, name)?.getGlobalVisibleRect(Rect()) == true })
            val row = DemoServices.row(DemoServices.find(climate, name)!!).findViewById<ClimateScheduleListItemView>(R.id.schedule_item_layout)
            Screens.tap(row.getSelectableTop().getCompoundButton())
        }
        Screens.tap(climate.findViewById<View>(R.id.tool_bar).findViewById(R.id.leftButton))
        // The expected heat point depends on the clock: at 07:15 the hour 7 lies in 6 until 22,
        // giving "70"; at 22:30 the hour 22 is excluded by until, giving "64".
        val heat = if (LocalTime.now().hour in 6 until 22) "70" else "64" // Winter's 0.5 from 06:00, 0.38 from 22:00, of 45-95 °F
        // The label and the temperature must both match within the same poll.
        assertTrue("label: ${label.text}", Screens.waitFor { label.isShown && label.text.toString() == climate.getString(R.string.schedule_name, "Winter") &&
            DemoServices.shown<TextView>(climate.window.decorView, R.id.display_temp)?.text.toString() == heat })
        Screens.capture(climate, "climate-winter-runs")
    }

    /** The temperature's long press, then [row] of the hold periods (and Done where the list asks for it). */
    private fun pick(climate: ClimateControlActivity, row: String) {
        // The long press needs the temperature view to be shown, so the test waits for it first.
        assertTrue(Screens.waitFor { DemoServices.shown<View>(climate.window.decorView, R.id.display_temp) != null })
        // holdMs of 1 000 makes this tap a long press.
        Screens.tap(DemoServices.shown<View>(climate.window.decorView, R.id.display_temp)!!, holdMs = 1_000)
        // Demo.open returns the hold activity that the long press started.
        val hold = Demo.open(climate, ClimateHoldActivity::class.java)
        assertTrue(Screens.waitFor { DemoServices.find(hold, row) != null })
        if (row == "Hold for 1 hour") Screens.capture(hold, "climate-hold-list")
        Screens.tap(DemoServices.row(DemoServices.find(hold, row)!!))
        // Done is tapped only if the list shows it and the row tap has not already finished the
        // screen; either way, the next line waits for the screen to finish.
        DemoServices.find(hold, hold.getString(R.string.done))?.takeIf { !hold.isFinishing }?.let { Screens.tap(it) }
        assertTrue(Screens.waitFor { hold.isFinishing })
        // Backing out of the finished hold screen returns control to the climate screen for the
        // caller's next check.
        Demo.back(hold)
    }
}
