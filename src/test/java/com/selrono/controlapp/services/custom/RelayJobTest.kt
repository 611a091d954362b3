package com.selrono.controlapp.services.custom

import android.os.Bundle
import com.selrono.Savant
import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.DemoServices
import com.selrono.controlapp.services.DeviceItem
import com.selrono.controlapp.utilities.ServicesUtils
import com.selrono.core.data.room.Room
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RelayJobTest {

    /** Job 32: the Backyard's relay list, opened as the room screen opens it; tapping the Fountain powers it on. */
    @Test
    fun relayPowersOn() {
        val launch = DemoServices.start()
        val device = DemoServices.device("SVC_ENV_GENERALRELAYCONTROLLEDDEVICE")
        Savant.context.setRoom(Room("Backyard"))
        val extras = Bundle().apply {
            putParcelableArrayList("services", ArrayList(device.services))
            putStringArrayList("scopes", arrayListOf("Backyard"))
            putParcelableArrayList("device_items", arrayListOf(DeviceItem(device)))
        }
        ServicesUtils.launchRoomService(launch, device, null, extras, false, false, true, false, false)
        val relays = DemoServices.open(launch, RelayServiceActivity::class.java)
        val root = relays.window.decorView
        assertTrue(Screens.waitFor { DemoServices.findText(root, "Fountain") != null })
        DemoServices.row(DemoServices.findText(root, "Fountain")!!).performClick()
        assertTrue(Screens.waitFor { DemoServices.sent().any { it.contains("Fountain-Relay") && it.contains("PowerOn") } })
        Screens.capture(relays, "relays")
    }
}
