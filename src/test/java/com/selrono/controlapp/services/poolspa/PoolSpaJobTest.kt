package com.selrono.controlapp.services.poolspa

import android.view.View
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.DemoServices
import com.selrono.controlapp.services.ServiceActivity
import com.selrono.controlapp.utilities.ServicesUtils
import com.selrono.core.data.room.Room
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PoolSpaJobTest {

    /** Job 31: the Backyard's pool heater setpoint (82 in the demo) goes up by one; the screen follows the demo home. */
    @Test
    fun poolHeaterSetpointUp() {
        val launch = DemoServices.start()
        Savant.context.setRoom(Room("Backyard"))
        ServicesUtils.launchRoomService(launch, DemoServices.device("SVC_ENV_POOLANDSPA"), null, null, false, false, false, false, false)
        val pool = DemoServices.open(launch, ServiceActivity::class.java)
        val root = pool.window.decorView
        assertTrue(Screens.waitFor { DemoServices.findText(root, "82") != null })
        val up = DemoServices.shown<View>(root, R.id.up_arrow_holder)
        assertNotNull(up)
        up!!.performClick()
        assertTrue(Screens.waitFor { DemoServices.sent().any { it.contains("SetPoolHeaterSetpoint") && it.contains("PoolHeaterSetpoint=83") } })
        assertTrue(Screens.waitFor { DemoServices.findText(root, "83") != null })
        Screens.capture(pool, "pool-up")
    }
}
