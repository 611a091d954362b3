package com.selrono.controlapp.services.fans

import com.selrono.controlapp.Demo
import com.selrono.controlapp.Screens
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.DemoServices
import com.selrono.controlapp.services.ServiceActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FansJobTest {

    /** Job 30: the Master Bedroom's Fans tile opens the room's fans; a speed button sets their speed. */
    @Test
    fun roomFansSpeed() {
        val fans = HomeScreens.openService(Demo.startHome(), "Master Bedroom", "SVC_ENV_FAN", ServiceActivity::class.java)
        val root = fans.window.decorView
        assertTrue("speeds in ${Screens.visibleTexts(root)}", Screens.waitFor { DemoServices.findText(root, "High") != null })
        DemoServices.findText(root, "High")!!.performClick()
        assertTrue(Screens.waitFor { DemoServices.sent().any { it.contains("__RoomSetFanLevel") && it.contains("FanLevel=3") } })
        Screens.waitFor(1_000) { false }
        Screens.capture(fans, "fans-room")
    }
}
