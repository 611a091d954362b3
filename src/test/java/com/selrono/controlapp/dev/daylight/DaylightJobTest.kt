/*
 * Walks the daylight feature from the lighting scope: the rooms list, where tapping the Master
 * Bedroom row turns its NaturalLightIsOn state off and back on; the edit screen, whose schedule
 * type picker shows or hides the celestial reference row; four brightness set points, each dragged
 * and confirmed; then the summary capture and the preview timer dialog.
 */
package com.selrono.controlapp.dev.daylight

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.dev.daylight.preview.DaylightPreviewTimerDialogFragment
import com.selrono.controlapp.services.DemoServices
import com.selrono.controlapp.services.lighting.LightingDemo
import com.selrono.controlapp.services.lighting.LightingDemo.row
import com.selrono.controlapp.services.lighting.LightingDemo.state
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DaylightJobTest {

    /** Daylight from the lighting scope: rooms on/off, four set points edited, summary shown, preview started. */
    @Test
    fun daylightRoomsSetPointsSummaryAndPreview() {
        val launch = LightingDemo.launch()
        val scope = LightingDemo.scope(launch) as FragmentActivity
        val daylight = scope.findViewById<View>(R.id.dayLightContainer)
        assertTrue(Screens.waitFor { daylight.isShown })
        assertEquals("1 room", scope.findViewById<TextView>(R.id.roomNumberTextView).text.toString())

        Screens.tap(daylight)
        assertTrue(Screens.waitFor { scope.findViewById<RecyclerView>(R.id.roomsRecyclerView)?.adapter?.itemCount == 6 })
        val list = scope.findViewById<RecyclerView>(R.id.roomsRecyclerView)
        assertTrue(Screens.capture(scope, "daylight-rooms").contains("Master Bedroom"))
        // Row order is not assumed: the bedroom's index is found by title among the six rows.
        val bedroom = (0 until 6).first { row(list, it).findViewById<TextView>(R.id.titleTextView).text == "Master Bedroom" }
        assertTrue(row(list, bedroom).findViewById<android.widget.CheckBox>(R.id.checkBox).isChecked)
        Screens.tap(row(list, bedroom))
        // The state may read back as a number or a boolean, so off matches 0 or false and on
        // matches 1 or true.
        assertTrue(Screens.waitFor { state(BEDROOM_DAYLIGHT).toString() in setOf("0", "false") })
        Screens.tap(row(list, bedroom))
        assertTrue(Screens.waitFor { state(BEDROOM_DAYLIGHT).toString() in setOf("1", "true") })

        Screens.tap(scope.findViewById<View>(R.id.rightText))
        val edit = LightingDemo.open(scope) as FragmentActivity
        // the schedule type changes: relative to sunrise or sunset brings its reference row, a set time takes it away
        assertTrue(Screens.waitFor { edit.findViewById<View>(R.id.scheduleTypeContainer)?.isShown == true })
        for ((type, celestial) in listOf(R.string.relative_to_celestial to true, R.string.at_time_title to false)) {
            Screens.tap(edit.findViewById(R.id.scheduleTypeContainer))
            var pick: View? = null
            // The option sits in a dialog, and pick is assigned inside the wait so the view found
            // in the latest showing dialog is kept for the tap.
            assertTrue(Screens.waitFor { pick = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { DemoServices.findText(it, edit.getString(type)) }; pick != null })
            Screens.tap(pick!!)
            // Relative to sunrise or sunset must show the reference row (true), a set time must
            // hide it (false).
            assertTrue(edit.getString(type), Screens.waitFor { edit.findViewById<View>(R.id.celestialReferenceContainer).isShown == celestial })
        }
        for (step in 1..4) {
            // Each step passes a different value, 41, 42, 43 and 44 in turn.
            Screens.drag(edit.findViewById<SeekBar>(R.id.brightnessSeekbar), 40 + step)
            LightingDemo.idle(500)
            // The positive button is taken from the fragment last in the activity's list, and the
            // idles give each confirm time to settle.
            Screens.tap(edit.supportFragmentManager.fragments.last().requireView().findViewById<View>(R.id.positiveButton))
            LightingDemo.idle(1000)
        }
        val summary = Screens.capture(edit, "daylight-summary")
        assertTrue(summary.toString(), summary.contains("Review settings"))

        Screens.tap(edit.findViewById<View>(R.id.previewLinkTextView))
        // The preview dialog is accepted whether it was added to the activity's fragment manager
        // or to a child manager of one of its fragments.
        assertTrue(Screens.waitFor { edit.supportFragmentManager.fragments.any { it is DaylightPreviewTimerDialogFragment } || 
            edit.supportFragmentManager.fragments.any { f -> f.childFragmentManager.fragments.any { it is DaylightPreviewTimerDialogFragment } } })
    }

    companion object {
        /**
         * The bedroom's daylight state key that the two row taps turn off and on again.
         */
        const val BEDROOM_DAYLIGHT = "Master Bedroom.NaturalLightIsOn"
    }
}
