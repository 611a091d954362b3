package com.selrono.controlapp.services.custom

import com.selrono.controlapp.Screens
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.DemoServices
import com.selrono.controlapp.settings.Settings
import com.selrono.controlapp.view.listitems.selectable.SelectableTextListItemView
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RelayJobTest {

    @get:Rule
    val home = Settings.OnController()

    /** On the controller stand-in: the Backyard's Relays tile lists its relays; a tap powers the Fountain on, the next off. */
    @Test
    fun relayPowersOnThenOff() {
        val relays = HomeScreens.openService(Settings.homeOnController(), "Backyard", "SVC_ENV_GENERALRELAYCONTROLLEDDEVICE", RelayServiceActivity::class.java)
        val root = relays.window.decorView
        fun fountain() = DemoServices.findText(root, "Fountain")?.let { DemoServices.row(it) as SelectableTextListItemView }
        assertTrue(Screens.waitFor { fountain()?.isChecked == false })
        Screens.tap(fountain()!!)
        // the row shows what the home reports once it has taken the request
        assertTrue(Screens.waitFor { fountain()!!.isChecked && home.controller.getState("Fountain.Relay.IsOn") == true })
        Screens.waitFor(1_000) { false } // the check box's tick draws in
        Screens.capture(relays, "relays")
        Screens.tap(fountain()!!)
        assertTrue(Screens.waitFor { !fountain()!!.isChecked && home.controller.getState("Fountain.Relay.IsOn") == false })
    }
}
