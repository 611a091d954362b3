package com.selrono.controlapp.services.hvac

import android.app.Activity
import android.view.View
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.DemoServices
import com.selrono.controlapp.services.hvac.climate.ClimateControlActivity
import com.selrono.controlapp.services.hvac.climate.ClimateHoldActivity
import com.selrono.controlapp.utilities.ServicesUtils
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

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
}
