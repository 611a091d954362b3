package com.selrono.controlapp.services.hvac

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.DemoServices
import com.selrono.controlapp.services.hvac.climate.ClimateControlActivity
import com.selrono.controlapp.services.hvac.climate.ClimateHoldActivity
import com.selrono.controlapp.utilities.ServicesUtils
import com.selrono.controlapp.view.listitems.ExpandableRadioGroupListItem
import com.selrono.controlapp.widgets.hvac.ClimateRange
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import savant.savantmvp.model.environmental.climate.TemperatureMode

@RunWith(RobolectricTestRunner::class)
class ClimateJobsTest {

    /** Phone Demo > Climate (the Main Floor thermostat), as the home's climate tile opens it. */
    private fun openClimate(zone: String = "Main Floor"): ClimateControlActivity {
        val launch = DemoServices.start()
        ServicesUtils.launchHomeService(launch, DemoServices.device("SVC_ENV_HVAC"), null, zone, null, null, false, false, false, false)
        val climate = DemoServices.open(launch, ClimateControlActivity::class.java)
        assertTrue(Screens.waitFor { DemoServices.find(climate, zone) != null && DemoServices.shown<View>(climate.window.decorView, R.id.display_temp) != null })
        return climate
    }

    /** Job 27: a long press on the temperature opens the hold periods; the chosen one goes to the home as a hold. */
    @Test
    fun holdForChosenPeriod() {
        val climate = openClimate()
        DemoServices.shown<View>(climate.window.decorView, R.id.display_temp)!!.performLongClick()
        val holdIntent = Demo.next(climate, ClimateHoldActivity::class.java)
        val hold = Robolectric.buildActivity(ClimateHoldActivity::class.java, holdIntent).setup().get()
        assertTrue(Screens.waitFor { DemoServices.find(hold, "Hold for 2 hours") != null })
        DemoServices.row(DemoServices.find(hold, "Hold for 2 hours")!!).performClick()
        Screens.waitFor(500) { false }
        if (!hold.isFinishing) DemoServices.find(hold, "Done")?.performClick()
        assertTrue(Screens.waitFor { hold.isFinishing })
        val code = shadowOf(hold).resultCode
        assertTrue(code != Activity.RESULT_CANCELED)
        shadowOf(climate).receiveResult(holdIntent, code, null)
        assertTrue(Screens.waitFor { DemoServices.sent().any { it.contains("DIS Request: HoldUntil") } })
    }

    /** The demo thermostat's value of HVAC state [type] for [zone], as the home reports it. */
    private fun thermostat(climate: ClimateControlActivity, zone: String, type: Int): String =
        Savant.states.getContentStateValue(climate.presenter.pages[zone]!!.entity.stateFromType(type)).toString()

    /** The climate options sheet, opened with the toolbar's settings button. */
    private fun openOptions(climate: ClimateControlActivity): android.app.Dialog {
        climate.findViewById<View>(R.id.tool_bar).findViewById<View>(R.id.rightButton).performClick()
        assertTrue(Screens.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        return ShadowDialog.getLatestDialog()
    }

    /** Job 26: the arrows move the set point the dial shows, the options sheet sets mode and fan; dial and demo thermostat follow. */
    @Test
    fun setpointsModeAndFan() {
        val climate = openClimate()
        val root = climate.window.decorView
        val shown = DemoServices.shown<TextView>(root, R.id.display_temp)!!
        val dial = DemoServices.shown<ClimateRange>(root, R.id.range_arc)!!
        assertTrue(Screens.waitFor { dial.temperatureMode == TemperatureMode.MODE_AUTO && shown.text.toString() == "68" })
        DemoServices.shown<View>(root, R.id.up_arrow_holder)!!.performClick()   // auto: the heat point is the one selected
        assertTrue(Screens.waitFor { thermostat(climate, "Main Floor", 2).startsWith("69") })
        assertEquals("69", shown.text.toString())

        val sheet = openOptions(climate)
        sheet.findViewById<ExpandableRadioGroupListItem>(R.id.climate_control).getButton(2).performClick()   // Cool
        sheet.findViewById<ExpandableRadioGroupListItem>(R.id.fan_control).getButton(0).performClick()       // fan On
        assertTrue(Screens.waitFor { dial.temperatureMode == TemperatureMode.MODE_COOL && shown.text.toString() == "76" })
        assertEquals("true", thermostat(climate, "Main Floor", 14))
        assertTrue(Screens.waitFor { thermostat(climate, "Main Floor", 11) == "true" })
        sheet.dismiss()

        DemoServices.shown<View>(root, R.id.down_arrow_holder)!!.performClick()  // cool: the cool point
        assertTrue(Screens.waitFor { thermostat(climate, "Main Floor", 1).startsWith("75") })
        assertEquals("75", shown.text.toString())
    }
}
