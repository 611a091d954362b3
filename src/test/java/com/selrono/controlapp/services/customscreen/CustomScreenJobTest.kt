package com.selrono.controlapp.services.customscreen

import com.selrono.Savant
import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.DemoServices
import com.selrono.core.data.room.Room
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CustomScreenJobTest {

    /** Job 34: the Living Room's custom screen; its Fireplace "On" button sends its request. */
    @Test
    fun theaterButtonSendsRequest() {
        val launch = DemoServices.start()
        val index = Savant.control.data.customScreens.getCustomScreenIndicesForRoom(Room("Living Room"))[0]
        Savant.context.setRoom(Room("Living Room"))
        CustomScreenActivity.launch(launch, index, "Living Room")
        val screen = DemoServices.open(launch, CustomScreenActivity::class.java)
        val root = screen.window.decorView
        assertTrue(Screens.waitFor { DemoServices.findText(root, "On") != null })
        DemoServices.press(DemoServices.findText(root, "On")!!)
        assertTrue(Screens.waitFor { DemoServices.sent().any { it.contains("Living Room-Fireplace-Generic_device") && it.contains("Fireplace On") } })
        println("SCREEN " + Screens.capture(screen, "custom-screen"))
    }
}
