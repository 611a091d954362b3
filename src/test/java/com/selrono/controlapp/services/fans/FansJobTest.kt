package com.selrono.controlapp.services.fans

import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.DemoServices
import com.selrono.controlapp.services.ServiceActivity
import com.selrono.controlapp.utilities.ServicesUtils
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FansJobTest {

    /** Job 30: a room's toggle turns its fans on; in the room a speed button sets their speed. */
    @Test
    fun roomFansOnThenSpeed() {
        val launch = DemoServices.start()
        ServicesUtils.launchHomeService(launch, DemoServices.device("SVC_ENV_FAN"), null, null, null, null, false, false, false, false)
        val fans = DemoServices.open(launch, ServiceActivity::class.java)
        val root = fans.window.decorView
        assertTrue(Screens.waitFor { DemoServices.findText(root, "Master Bedroom") != null })
        val room = DemoServices.row(DemoServices.findText(root, "Master Bedroom")!!)
        DemoServices.findText(room, "OFF")!!.performClick()
        assertTrue(Screens.waitFor { DemoServices.sent().any { it.contains("__RoomSetFanLevel") && it.contains("FanLevel=1") } })

        room.performClick()
        assertTrue(Screens.waitFor { DemoServices.findText(root, "High") != null })
        println("FANS " + Screens.capture(fans, "fans-room"))
        DemoServices.findText(root, "High")!!.performClick()
        assertTrue(Screens.waitFor { DemoServices.sent().any { it.contains("__RoomSetFanLevel") && it.contains("FanLevel=3") } })
    }
}
