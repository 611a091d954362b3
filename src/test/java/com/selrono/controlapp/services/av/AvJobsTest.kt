package com.selrono.controlapp.services.av

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.ServiceActivity
import com.selrono.controlapp.view.UpDownLabelButtons
import com.selrono.core.connection.SavantMessages
import com.selrono.uielements.SavantToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AV sources opened from the demo home the way a room's service tile opens them. */
@RunWith(RobolectricTestRunner::class)
class AvJobsTest {

    private fun frequency() = SavantMessages.getDoubleValue(Savant.states.getContentStateValue("Tuner.AM_FM_tuner.CurrentTunerFrequency"))

    /** Job 42: the Living Room's Blu-ray tile opens the player powered on in the room; the toolbar's power button turns it off. */
    @Test
    fun blurayOpensPoweredOnAndPowerButtonTurnsItOff() {
        val home = Demo.startHome()
        HomeScreens.dockTile(HomeScreens.openRoom(home, "Living Room"), "SVC_AV_ENHANCEDDVD").performClick()
        val player = Demo.open(home, ServiceActivity::class.java)
        assertTrue("Blu-ray playing", Screens.waitFor { AvDemo.playing("Living Room", "SVC_AV_ENHANCEDDVD") })
        assertTrue(Screens.capture(player, "av-bluray").containsAll(listOf("Blu-ray", "Living Room")))

        AvDemo.find(player.window.decorView, SavantToolbar::class.java)!!.rightIcon.performClick()
        assertTrue("Blu-ray off", Screens.waitFor { !AvDemo.playing("Living Room", "SVC_AV_ENHANCEDDVD") })
        assertTrue(player.isFinishing)
    }

    /** Job 44: tuning up on the FM radio's control tab changes the frequency shown. */
    @Test
    fun radioTuneUpChangesTheFrequency() {
        val launch = AvDemo.start()
        val radio = AvDemo.open(launch, "SVC_AV_FMRADIO", "Kitchen")
        assertTrue(AvDemo.showTab(radio) { radio.findViewById<View>(R.id.channelTuneControls)?.isShown == true })
        val before = frequency()
        val up = radio.findViewById<UpDownLabelButtons>(R.id.channelTuneControls).findViewById<View>(R.id.upArrowButton)
        val now = SystemClock.uptimeMillis()
        up.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        up.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertTrue(Screens.waitFor { frequency() > before })
        assertTrue(Screens.waitFor { radio.findViewById<TextView>(R.id.radioFreqTextView).text.toString() == java.text.NumberFormat.getInstance().apply { minimumFractionDigits = 1; maximumFractionDigits = 2 }.format(frequency()) })
        Screens.capture(radio, "av-radio")
    }

    /** Job 52: a sleep timer set from the source's power button runs for the room, and can be cancelled. */
    @Test
    fun sleepTimerIsSetAndCancelled() {
        val launch = AvDemo.start()
        val cd = AvDemo.open(launch, "SVC_AV_CD", "Kitchen")
        val toolbar = AvDemo.find(cd.window.decorView, SavantToolbar::class.java)!!
        toolbar.rightIcon.performLongClick()
        Screens.waitFor(1_000) { false }
        val sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        val times = AvDemo.find(sheet.window!!.decorView, RecyclerView::class.java)!!
        assertTrue(Screens.waitFor { times.childCount > 1 })
        times.getChildAt(1).performClick()
        assertTrue("timer on", Screens.waitFor { Savant.states.environmentalValues.getSleepTimerActiveByRoom("Kitchen") })

        toolbar.rightIcon.performLongClick()
        Screens.waitFor(1_000) { false }
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.cancel_timer).performClick()
        assertTrue("timer off", Screens.waitFor { !Savant.states.environmentalValues.getSleepTimerActiveByRoom("Kitchen") })
        assertFalse(cd.isFinishing)
    }
}
