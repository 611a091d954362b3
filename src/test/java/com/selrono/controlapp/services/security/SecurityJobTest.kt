package com.selrono.controlapp.services.security

import android.view.View
import android.widget.ListView
import android.widget.Spinner
import android.widget.TabWidget
import android.widget.TextView
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.ServiceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SecurityJobTest {

    @After
    fun close() = Part6Demo.close()

    private fun open() = Part6Demo.openService(Part6Demo.start(), "SVC_ENV_SECURITYSYSTEM", ServiceActivity::class.java)

    private fun requests() = Part6Demo.sent().filter { it.startsWith("Security Panel-") }.map { it.substringAfter("-") }

    /** Job 35: the partition shows its status and arms away; the sensors tab lists the zones, and bypassing one follows the panel's bypass state. */
    @Test
    fun armAwayThenBypassAZone() {
        val screen = open()
        assertTrue(Part6Demo.shows(screen, "System Ready"))
        Part6Demo.view<Spinner>(screen, R.id.armStatusSpinner).setSelection(1)
        assertTrue(Screens.waitFor(3_000) { requests().contains("ArmAlarmAway") })
        Screens.capture(screen, "job35-security-partition")

        Part6Demo.view<TabWidget>(screen, android.R.id.tabs).getChildTabViewAt(1).performClick()
        assertTrue(Part6Demo.shows(screen, "Front Door"))
        val sensors = Part6Demo.view<ListView>(screen, R.id.sensorList)
        val frontDoor = (0 until sensors.childCount).map { sensors.getChildAt(it) }
            .first { row -> row.findViewById<TextView>(R.id.title).text == "Front Door" }
        frontDoor.findViewById<View>(R.id.bypassButton).performClick()
        // the panel answers with the zone bypassed, so the next click takes the bypass off
        Screens.waitFor(3_000) { false }
        frontDoor.findViewById<View>(R.id.bypassButton).performClick()
        Screens.waitFor(1_000) { false }
        assertEquals(listOf("ArmAlarmAway", "BypassZone", "UnBypassZone"), requests().filter { it != "EndKeypress" })
        Screens.capture(screen, "job35-security-sensors")
    }

    /** Panic asks for confirmation first and is sent only once confirmed. */
    @Test
    fun panicIsSentOnceConfirmed() {
        val screen = open()
        assertTrue(Part6Demo.shows(screen, "System Ready"))
        Part6Demo.tap(Part6Demo.view<View>(screen, R.id.buttonPanic))
        Screens.waitFor(1_000) { false }
        assertTrue(requests().none { it == "KeypadPanic" })

        val dialog = ShadowDialog.getLatestDialog()
        val confirm = Part6Demo.find(dialog.window!!.decorView) { it is TextView && it.text.toString() == "Send panic alarm" }!!
        confirm.performClick()
        assertTrue(Screens.waitFor(2_000) { requests().contains("KeypadPanic") })
    }
}
