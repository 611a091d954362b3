package com.selrono.controlapp.services.av

import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.DemoServices
import com.selrono.controlapp.services.ServiceActivity
import com.selrono.controlapp.settings.Settings
import com.selrono.controlapp.view.ButtonTwoCommands
import com.selrono.controlapp.view.UpDownLabelButtons
import com.selrono.core.connection.SavantMessages
import com.selrono.uielements.SavantToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.controller.HomeController

/** AV sources opened from the demo home the way a room's service tile opens them. */
@RunWith(RobolectricTestRunner::class)
class AvJobsTest {

    private fun frequency() = SavantMessages.getDoubleValue(Savant.states.getContentStateValue("Tuner.AM_FM_tuner.CurrentTunerFrequency"))

    /** The Living Room's Blu-ray tile opens the player powered on in the room; the toolbar's power button turns it off. */
    @Test
    fun blurayOpensPoweredOnAndPowerButtonTurnsItOff() {
        val home = Demo.startHome()
        Screens.tap(HomeScreens.dockTile(HomeScreens.openRoom(home, "Living Room"), "SVC_AV_ENHANCEDDVD"))
        val player = Demo.open(home, ServiceActivity::class.java)
        assertTrue("Blu-ray playing", Screens.waitFor { AvDemo.playing("Living Room", "SVC_AV_ENHANCEDDVD") })
        assertTrue(Screens.capture(player, "av-bluray").containsAll(listOf("Blu-ray", "Living Room")))

        Screens.tap(AvDemo.find(player.window.decorView, SavantToolbar::class.java)!!.rightIcon)
        assertTrue("Blu-ray off", Screens.waitFor { !AvDemo.playing("Living Room", "SVC_AV_ENHANCEDDVD") })
        assertTrue(player.isFinishing)
    }

    /** The Living Room's cable TV offers channel up and down (CH) beside its gesture pad, and steps the channel with them. */
    @Test
    fun tvStepsChannels() {
        val tv = AvDemo.open(AvDemo.start(), "SVC_AV_TV", "Living Room")
        assertTrue(AvDemo.showTab(tv) { tv.findViewById<View>(R.id.channelPageController)?.isShown == true })
        val channel = tv.findViewById<ButtonTwoCommands>(R.id.channelPageController)
        assertEquals("CH", channel.findViewById<TextView>(R.id.twoCommandTextView).text.toString())
        Screens.capture(tv, "av-tv")
        for ((button, request) in listOf(R.id.rightImageButton to "ChannelAnalogUp", R.id.leftImageButton to "ChannelAnalogDown")) {
            Screens.tap(channel.findViewById(button))
            assertTrue(request, Screens.waitFor { DemoServices.sent().any { it.contains("Cable Box-TV_tuner") && it.contains(request) } })
        }
    }

    /** The Living Room's Apple TV shows its gesture pad whole with the command grid below it; the grid's Info is sent. */
    @Test
    fun appleTvGridCommandIsSent() {
        val tv = AvDemo.open(AvDemo.start(), "SVC_AV_APPLEREMOTEMEDIASERVER", "Living Room")
        val root = tv.window.decorView
        assertTrue("grid shown", Screens.waitFor { AvDemo.text(root, "Info") != null })
        Screens.capture(tv, "av-apple-tv")
        val grid = tv.findViewById<RecyclerView>(R.id.gridRecyclerView)
        val page = (0 until grid.childCount).map { grid.getChildAt(it) }.filter { grid.getChildAdapterPosition(it) < 8 }
        assertTrue("the first page's 8 cells side by side on the grid", page.size == 8 && page.all { it.left >= 0 && it.right <= grid.width })
        Screens.tap(tv.findViewById(R.id.appleTVGesturepadMain)) // the pad lies whole on the screen
        AvDemo.clickText(root, "Info")
        assertTrue(Screens.waitFor { DemoServices.sent().any { it.contains("SVC_AV_APPLEREMOTEMEDIASERVER-Info") } })
    }

    /**
     * One tap on Tune up on the FM radio's control tab sends one step and the frequency shown follows; a held
     * finger repeats the step until it lifts. Tune down then up lands on 99.3, a demo station, and its name shows above the frequency.
     */
    @Test
    fun radioTuneUpStepsOncePerTapAndRepeatsWhileHeld() {
        val launch = AvDemo.start()
        val radio = AvDemo.open(launch, "SVC_AV_FMRADIO", "Kitchen")
        assertTrue(AvDemo.showTab(radio) { radio.findViewById<View>(R.id.channelTuneControls)?.isShown == true })
        val tune = radio.findViewById<UpDownLabelButtons>(R.id.channelTuneControls)
        Screens.tap(tune.findViewById(R.id.downArrowButton))
        assertTrue(Screens.waitFor { frequency() < 99.3 })
        val before = frequency()
        fun steps() = DemoServices.sent().count { it.contains("IncrementRadioFrequency") }
        val up = tune.findViewById<View>(R.id.upArrowButton)
        Screens.tap(up)
        assertTrue(Screens.waitFor { frequency() > before })
        assertTrue("station's name", Screens.waitFor { radio.findViewById<TextView>(R.id.radioArtistTextView).run { isShown && text.toString() == "Hits 99.3" } })
        assertTrue(Screens.waitFor { radio.findViewById<TextView>(R.id.radioFreqTextView).text.toString() == java.text.NumberFormat.getInstance().apply { minimumFractionDigits = 1; maximumFractionDigits = 2 }.format(frequency()) })
        Screens.capture(radio, "av-radio")
        Screens.waitFor(1_000) { false }
        assertEquals("one tap, one step", 1, steps())

        Screens.tap(up, holdMs = 700)
        val held = steps()
        assertTrue("repeats while held: $held", held >= 3)
        Screens.waitFor(1_000) { false }
        assertEquals("stops once lifted", held, steps())
    }

    /**
     * On the AM radio's keypad tab each key tapped (a finger's taps lie a moment apart: the grid hands on a tap once
     * its key is let go) adds its digit to the frequency line; Enter tunes 1240, and the control tab names the station.
     */
    @Test
    fun amRadioKeypadTunesTypedFrequency() {
        val radio = AvDemo.open(AvDemo.start(), "SVC_AV_AMRADIO", "Kitchen")
        assertTrue(AvDemo.showTab(radio) { radio.findViewById<View>(R.id.buttonGroupNumberPad)?.isShown == true })
        val pad = radio.findViewById<View>(R.id.buttonGroupNumberPad)
        val freq = radio.findViewById<TextView>(R.id.radioFreqTextView)
        for (typed in listOf("1", "12", "124", "1240")) {
            Screens.tap(AvDemo.text(pad, typed.last().toString())!!)
            assertTrue("typed $typed", Screens.waitFor { freq.isShown && freq.text.toString() == typed })
        }
        Screens.capture(radio, "av-radio-keypad")
        Screens.tap(AvDemo.text(pad, "Enter")!!)
        assertTrue("tune sent", Screens.waitFor { DemoServices.sent().any { it.contains("SetRadioFrequency") && it.contains("1240") } })
        assertTrue(AvDemo.showTab(radio) { radio.findViewById<View>(R.id.channelTuneControls)?.isShown == true })
        assertTrue("station's name", Screens.waitFor { radio.findViewById<TextView>(R.id.radioArtistTextView).run { isShown && text.toString() == "Weather 1240" } })
        Screens.capture(radio, "av-radio-tuned")
    }

    /** Enter after a channel too long for a number on the satellite radio's keypad tunes nothing and keeps the entry. */
    @Test
    fun satelliteRadioKeypadEnterAfterOverlongChannelSendsNothing() {
        val radio = AvDemo.open(AvDemo.start(), "SVC_AV_SATELLITERADIO", "Kitchen")
        assertTrue(AvDemo.showTab(radio) { radio.findViewById<View>(R.id.buttonGroupNumberPad)?.isShown == true })
        val pad = radio.findViewById<View>(R.id.buttonGroupNumberPad)
        val freq = radio.findViewById<TextView>(R.id.radioFreqTextView)
        val typed = "9999999999"
        for (n in 1..typed.length) {
            Screens.tap(AvDemo.text(pad, "9")!!)
            assertTrue("typed $n", Screens.waitFor { freq.isShown && freq.text.toString() == typed.take(n) })
        }
        Screens.tap(AvDemo.text(pad, "Enter")!!)
        Screens.waitFor(500) { false }
        assertTrue("no channel sent", DemoServices.sent().none { it.contains("ChannelNumber") })
        assertEquals(typed, freq.text.toString())
    }

    /** Category up on the satellite radio steps through its six presets, each a listed channel (none "-1"). */
    @Test
    fun satelliteCategoryUpTunesEachPresetsChannel() {
        val radio = AvDemo.open(AvDemo.start(), "SVC_AV_SATELLITERADIO", "Kitchen")
        assertTrue(AvDemo.showTab(radio) { radio.findViewById<View>(R.id.categorySeekControls)?.isShown == true })
        val channel = radio.findViewById<TextView>(R.id.radioFreqTextView)
        val up = radio.findViewById<UpDownLabelButtons>(R.id.categorySeekControls).findViewById<View>(R.id.upArrowButton)
        val tuned = (1..6).map { step ->
            val before = channel.text.toString()
            Screens.tap(up)
            assertTrue("Category up $step", Screens.waitFor { channel.text.toString() != before })
            assertTrue("Category up $step tuned ${channel.text}", channel.text.toString() != "-1")
            channel.text.toString()
        }
        Screens.capture(radio, "av-satellite-radio")
        assertEquals(tuned.toString(), 6, tuned.toSet().size)
    }

    /**
     * On the controller stand-in (Phone Demo's simulator keeps no clock: it sends the time once, and the running
     * timer's dialog shows only the times that follow): a long press on the source's power button offers the sleep
     * times; 45 minutes arms the room's timer, and the next long press shows the time left counting down from 45:00 with
     * the running timer's choices; Cancel sleep timer stops it. Armed again, the power button offers the same choices,
     * and Power off ends the timer with the room's media: the next long press offers the sleep times again.
     */
    @Test
    fun sleepTimerIsSetCancelledAndEndedByPowerOff() {
        val controller = HomeController.start(HomeController.Settings().apply { webSocketPort = 0 })
        try {
            val cd = AvDemo.open(Settings.homeOnController(), "SVC_AV_CD", "Kitchen")
            val toolbar = AvDemo.find(cd.window.decorView, SavantToolbar::class.java)!!
            for (end in listOf(R.id.cancel_timer, R.id.power_off)) {
                longPress(toolbar.rightIcon)
                val sheet = ShadowDialog.getLatestDialog()
                assertTrue("sleep times offered", Screens.waitFor { AvDemo.text(sheet.window!!.decorView, "45 minutes") != null })
                Screens.capture(cd, "av-sleep-times")
                Screens.tap(row(AvDemo.text(sheet.window!!.decorView, "45 minutes")!!))
                assertTrue("timer on", Screens.waitFor { Savant.states.environmentalValues.getSleepTimerActiveByRoom("Kitchen") })

                if (end == R.id.power_off) Screens.tap(toolbar.rightIcon) else longPress(toolbar.rightIcon)
                val menu = ShadowDialog.getLatestDialog()
                val timeLeft = menu.findViewById<TextView>(R.id.time_left)
                assertTrue("time left: " + timeLeft.text, Screens.waitFor { Regex("4[45]:\\d\\d").matches(timeLeft.text) })
                Screens.capture(cd, "av-sleep-timer")
                Screens.tap(menu.findViewById<View>(end))
                assertTrue("timer off", Screens.waitFor { !Savant.states.environmentalValues.getSleepTimerActiveByRoom("Kitchen") })
            }
            longPress(toolbar.rightIcon)
            assertTrue("sleep times offered", Screens.waitFor { AvDemo.text(ShadowDialog.getLatestDialog().window!!.decorView, "45 minutes") != null })
            Screens.capture(cd, "av-sleep-timer-off")
        } finally {
            Savant.control.disconnect()
            controller.close()
        }
    }

    /** The clickable row that holds [view]. */
    private fun row(view: View): View {
        var row = view
        while (!row.isClickable) row = row.parent as View
        return row
    }

    /** Holds a finger on [view] past the long-press time, then lifts it. */
    private fun longPress(view: View) {
        Screens.tap(view, ViewConfiguration.getLongPressTimeout() + 500L)
        Screens.waitFor(1_000) { false }
    }
}
