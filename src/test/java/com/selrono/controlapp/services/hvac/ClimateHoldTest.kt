package com.selrono.controlapp.services.hvac

import android.view.View
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.DemoServices
import com.selrono.controlapp.services.hvac.climate.ClimateControlActivity
import com.selrono.controlapp.services.hvac.climate.ClimateHoldActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 27: a long press on the temperature opens the hold periods; each kind of row asks the home for the hold it names. */
@RunWith(RobolectricTestRunner::class)
class ClimateHoldTest {

    @Test
    fun eachHoldRowSendsItsLength() {
        val climate = HomeScreens.openService(Demo.startHome(), "Living Room", "SVC_ENV_HVAC", ClimateControlActivity::class.java)
        val rows = mapOf("Resume schedule" to "ClearHold", "Hold for 1 hour" to "duration=3600", "Hold permanently" to "duration=-1")
        for ((row, request) in rows) {
            assertTrue(Screens.waitFor { DemoServices.shown<View>(climate.window.decorView, R.id.display_temp) != null })
            DemoServices.shown<View>(climate.window.decorView, R.id.display_temp)!!.performLongClick()
            val hold = Demo.open(climate, ClimateHoldActivity::class.java)
            val before = DemoServices.sent().size
            assertTrue(Screens.waitFor { DemoServices.find(hold, row) != null })
            if (row == "Hold permanently") Screens.capture(hold, "climate-hold-list")
            DemoServices.row(DemoServices.find(hold, row)!!).performClick()
            DemoServices.find(hold, hold.getString(R.string.done))?.takeIf { !hold.isFinishing }?.performClick()
            assertTrue(Screens.waitFor { hold.isFinishing })
            Demo.back(hold)
            assertTrue(row, Screens.waitFor { DemoServices.sent().drop(before).any { it.contains("DIS Request: ") && it.contains(request) } })
        }
    }
}
