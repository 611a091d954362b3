package com.selrono.controlapp.services.fans

import android.widget.Checkable
import com.selrono.controlapp.Screens
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.DemoServices
import com.selrono.controlapp.services.ServiceActivity
import com.selrono.controlapp.settings.Settings
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FansJobTest {

    @get:Rule
    val home = Settings.OnController()

    /**
     * On the controller stand-in: the Master Bedroom's Fans tile opens the room's fans; Low sets them to Low and
     * Off turns them off, each kept checked once the screen takes the room's reported level again (after 3 s).
     */
    @Test
    fun roomFansSpeed() {
        val fans = HomeScreens.openService(Settings.homeOnController(), "Master Bedroom", "SVC_ENV_FAN", ServiceActivity::class.java)
        val root = fans.window.decorView
        fun checked() = listOf("Off", "Low", "Med", "High").filter { (DemoServices.findText(root, it) as Checkable?)?.isChecked == true }
        assertTrue("speeds in ${Screens.visibleTexts(root)}", Screens.waitFor { checked() == listOf("Med") })
        Screens.tap(DemoServices.findText(root, "Low")!!)
        Screens.waitFor(4_000) { false }
        assertTrue("checked: ${checked()}", Screens.waitFor { checked() == listOf("Low") })
        Screens.capture(fans, "fans-room")
        Screens.tap(DemoServices.findText(root, "Off")!!)
        Screens.waitFor(4_000) { false }
        assertTrue("checked: ${checked()}", Screens.waitFor { checked() == listOf("Off") && home.controller.getState("Bedroom Fan.Fan_controller.FanSpeed_1_1") == 0 })
    }
}
