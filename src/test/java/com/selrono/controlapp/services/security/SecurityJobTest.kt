package com.selrono.controlapp.services.security

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.Spinner
import android.widget.TabWidget
import android.widget.TextView
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.ServiceActivity
import com.selrono.controlapp.settings.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SecurityJobTest {

    @get:Rule
    val home = Settings.OnController()

    /** Front Entry's security screen, once it shows the panel's display. */
    private fun open(homeScreen: HomeActivity) =
        HomeScreens.openService(homeScreen, "Front Entry", "SVC_ENV_SECURITYSYSTEM", ServiceActivity::class.java)
            .also { assertTrue(DeviceDemo.shows(it, "System Ready")) }

    private fun requests() = DeviceDemo.sent().filter { it.startsWith("Security Panel-") }.map { it.substringAfter("-") }

    /** Taps [code] on the keypad, then picks [arming] (0 Disarm, 1 Away, 2 Stay) from the status list. */
    private fun enter(screen: ServiceActivity, code: String, arming: Int) {
        code.forEach { Screens.tap(DeviceDemo.view(screen, DIGITS.getValue(it))) }
        Screens.tap(DeviceDemo.view<Spinner>(screen, R.id.armStatusSpinner))
        val list = DeviceDemo.find(shadowOf(screen.application).latestPopupWindow.contentView) { it is ListView } as ListView
        list.performItemClick(list.getChildAt(arming), arming, list.getItemIdAtPosition(arming))
    }

    /** The panel's arming status on the controller stand-in. */
    private fun arming() = home.controller.getState("Security Panel.Security_system.CurrentPartitionArmingStatus_1")

    /**
     * On the controller stand-in: a wrong code is refused (the panel shows "Invalid Code" and stays disarmed, the
     * status list goes back to Disarm); the user code and Away arm the partition, the code and Disarm disarm it.
     */
    @Test
    fun onlyTheUserCodeArmsAndDisarms() {
        val screen = open(Settings.homeOnController())
        enter(screen, "9999", 1)
        assertTrue(DeviceDemo.shows(screen, "Invalid Code"))
        assertEquals("Disarmed", arming())
        assertEquals(0, DeviceDemo.view<Spinner>(screen, R.id.armStatusSpinner).selectedItemPosition)

        enter(screen, "1234", 1)
        assertTrue(DeviceDemo.shows(screen, "System Armed"))
        assertTrue(DeviceDemo.shows(screen, "Armed Away"))
        assertEquals("ArmedAway", arming())
        Screens.capture(screen, "security-armed")

        enter(screen, "1234", 0)
        assertTrue(DeviceDemo.shows(screen, "System Ready"))
        assertEquals("Disarmed", arming())
    }

    /** On the controller stand-in, the sensors tab lists the zones; Front Door's bypass button bypasses it, then restores it. */
    @Test
    fun bypassAZone() {
        val screen = open(Settings.homeOnController())
        Screens.tap(DeviceDemo.view<TabWidget>(screen, android.R.id.tabs).getChildTabViewAt(1))
        assertTrue(DeviceDemo.shows(screen, "Front Door"))
        val sensors = DeviceDemo.view<ListView>(screen, R.id.sensorList)
        fun bypass() = (0 until sensors.childCount).map { sensors.getChildAt(it) }
            .first { row -> row.findViewById<TextView>(R.id.title).text == "Front Door" }.findViewById<View>(R.id.bypassButton)
        // the button shows the zone bypassed with the toggled background
        fun shown(drawable: Int) = shadowOf(bypass().background).createdFromResId == drawable
        fun bypassed() = home.controller.getState("Security Panel.Security_system.IsZoneBypassed_1")
        Screens.tap(bypass())
        assertTrue("bypassed ${bypassed()}", Screens.waitFor { bypassed() == true && shown(R.drawable.security_button_toggled_selector) })
        Screens.capture(screen, "security-sensors")
        // the sensors' filter chips each show their word on one line
        val states = listOf(R.string.security_status_critical, R.string.security_status_trouble, R.string.security_status_ready,
            R.string.security_status_unknown).map(screen::getString)
        fun chips(view: View): List<TextView> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOf(view).filter { it.text.toString() in states }
            view is ViewGroup -> (0 until view.childCount).flatMap { chips(view.getChildAt(it)) }
            else -> emptyList()
        }
        val shown = chips(screen.window.decorView)
        assertTrue("${shown.map { it.text to it.layout.lineCount }}", shown.isNotEmpty() && shown.all { it.layout.lineCount == 1 })
        Screens.tap(bypass())
        assertTrue("bypassed ${bypassed()}", Screens.waitFor { bypassed() == false && shown(R.drawable.common_button_security_selector) })
    }

    /** Panic asks for confirmation first and is sent only once confirmed. */
    @Test
    fun panicIsSentOnceConfirmed() {
        val screen = open(Demo.startHome())
        Screens.tap(DeviceDemo.view<View>(screen, R.id.buttonPanic))
        Screens.waitFor(1_000) { false }
        assertTrue(requests().none { it == "KeypadPanic" })

        val dialog = ShadowDialog.getLatestDialog()
        val confirm = DeviceDemo.find(dialog.window!!.decorView) { it is TextView && it.text.toString() == screen.getString(R.string.emergency_dialog_positive_button_title_panic) }!!
        Screens.tap(confirm)
        assertTrue(Screens.waitFor(2_000) { requests().contains("KeypadPanic") })
    }

    /** The keypad shows the digits as they are tapped, readable on its feedback row. */
    @Test
    fun keypadShowsTheTappedDigits() {
        val screen = open(Demo.startHome())
        "12".forEach { Screens.tap(DeviceDemo.view(screen, DIGITS.getValue(it))) }
        val entry = DeviceDemo.view<TextView>(screen, R.id.textViewNumberEntry)
        assertEquals("12", entry.text.toString())
        assertTrue("digits read", Screens.contrast(entry) >= 4.5)
    }

    private companion object {
        val DIGITS = mapOf('1' to R.id.buttonOne, '2' to R.id.buttonTwo, '3' to R.id.buttonThree, '4' to R.id.buttonFour, '9' to R.id.buttonNine)
    }
}
