package com.selrono.controlapp.services.av

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.core.connection.SavantMessages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AV sources whose job is on a tab other than the one they open on (the framework's own TabHost switches them). */
@RunWith(RobolectricTestRunner::class)
class AvTabJobsTest {

    /** On the CD's navigation tab, track up moves the player to the next track; the player's elapsed time shows. */
    @Test
    fun cdTrackUpPlaysTheNextTrack() {
        val launch = AvDemo.start()
        val cd = AvDemo.open(launch, "SVC_AV_CD", "Kitchen")
        assertTrue("navigation tab", AvDemo.showTab(cd) { cd.findViewById<View>(R.id.trackUp)?.isShown == true })
        val track = cd.findViewById<TextView>(R.id.trackNumberText)
        assertTrue(Screens.waitFor { track.text.toString() == "1" })
        Screens.tap(cd.findViewById(R.id.trackUp))
        assertTrue("track 2", Screens.waitFor { track.text.toString() == "2" })
        assertEquals("2", SavantMessages.getStringValue(Savant.states.getContentStateValue("CD Player.CD_player.CurrentTrack")))
        // the elapsed time the player reports, each part in two digits, on the screen
        val elapsed = listOf("Hour", "Minute", "Second").joinToString(":") {
            SavantMessages.getStringValue(Savant.states.getContentStateValue("CD Player.CD_player.CurrentElapsed$it")).padStart(2, '0')
        }
        val time = cd.findViewById<TextView>(R.id.cdTime)
        assertEquals(elapsed, time.text.toString())
        assertTrue("elapsed time on screen", time.isShown && time.getGlobalVisibleRect(Rect()))
        Screens.capture(cd, "av-cd")
    }

    /** Choosing a favourite station on the FM radio's favourites tab tunes the radio to it. */
    @Test
    fun favouriteStationTunesTheRadio() {
        val launch = AvDemo.start()
        val radio = AvDemo.open(launch, "SVC_AV_FMRADIO", "Kitchen")
        val root = radio.window.decorView
        assertTrue("favourites tab", AvDemo.showTab(radio) { AvDemo.text(root, "Jazz 104.7") != null })
        Screens.tap(AvDemo.text(root, "Jazz 104.7")!!)
        assertTrue("tuned", Screens.waitFor {
            Math.abs(SavantMessages.getDoubleValue(Savant.states.getContentStateValue("Tuner.AM_FM_tuner.CurrentTunerFrequency")) - 104.7) < 0.001
        })
        Screens.capture(radio, "av-favourites")
    }
}
