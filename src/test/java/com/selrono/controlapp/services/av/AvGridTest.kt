package com.selrono.controlapp.services.av

import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.security.DeviceDemo
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The grid under a video source's controls: the commands its other controls leave out. */
@RunWith(RobolectricTestRunner::class)
class AvGridTest {

    /** Satellite TV's grid shows "Last"; tapping it sends the receiver its last-channel command. */
    @Test
    fun gridButtonSendsItsCommand() {
        val tv = AvDemo.open(AvDemo.start(), "SVC_AV_SATELLITETV", "Living Room")
        val root = tv.window.decorView
        assertTrue("grid shown", Screens.waitFor { AvDemo.text(root, "Last") != null })
        Screens.capture(tv, "av-grid")
        AvDemo.clickText(root, "Last")
        assertTrue(Screens.waitFor { DeviceDemo.sent().contains("Satellite Receiver-LastChannel") })
    }
}
