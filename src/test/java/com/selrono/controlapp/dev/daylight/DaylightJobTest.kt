package com.selrono.controlapp.dev.daylight

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.dev.daylight.preview.DaylightPreviewTimerDialogFragment
import com.selrono.controlapp.services.lighting.LightingDemo
import com.selrono.controlapp.services.lighting.LightingDemo.row
import com.selrono.controlapp.services.lighting.LightingDemo.state
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DaylightJobTest {

    /** Job 25: daylight from the lighting scope: rooms on/off, four set points edited, summary shown, preview started. */
    @Test
    fun daylightRoomsSetPointsSummaryAndPreview() {
        val launch = LightingDemo.launch()
        val scope = LightingDemo.scope(launch) as FragmentActivity
        val daylight = scope.findViewById<View>(R.id.dayLightContainer)
        assertTrue(Screens.waitFor { daylight.isShown })
        assertEquals("1 room", scope.findViewById<TextView>(R.id.roomNumberTextView).text.toString())

        daylight.performClick()
        assertTrue(Screens.waitFor { scope.findViewById<RecyclerView>(R.id.roomsRecyclerView)?.adapter?.itemCount == 6 })
        val list = scope.findViewById<RecyclerView>(R.id.roomsRecyclerView)
        assertTrue(Screens.capture(scope, "daylight-rooms").contains("Master Bedroom"))
        val bedroom = (0 until 6).first { row(list, it).findViewById<TextView>(R.id.titleTextView).text == "Master Bedroom" }
        assertTrue(row(list, bedroom).findViewById<android.widget.CheckBox>(R.id.checkBox).isChecked)
        row(list, bedroom).performClick()
        assertTrue(Screens.waitFor { state(BEDROOM_DAYLIGHT).toString() in setOf("0", "false") })
        row(list, bedroom).performClick()
        assertTrue(Screens.waitFor { state(BEDROOM_DAYLIGHT).toString() in setOf("1", "true") })

        scope.findViewById<View>(R.id.rightText).performClick()
        val edit = LightingDemo.open(scope) as FragmentActivity
        for (step in 1..4) {
            drag(edit, edit.findViewById(R.id.brightnessSeekbar), 40 + step)
            LightingDemo.idle(500)
            edit.supportFragmentManager.fragments.last().requireView().findViewById<View>(R.id.positiveButton).performClick()
            LightingDemo.idle(1000)
        }
        val summary = Screens.capture(edit, "daylight-summary")
        assertTrue(summary.toString(), summary.contains("Review settings"))

        edit.findViewById<View>(R.id.previewLinkTextView).performClick()
        assertTrue(Screens.waitFor { edit.supportFragmentManager.fragments.any { it is DaylightPreviewTimerDialogFragment } || 
            edit.supportFragmentManager.fragments.any { f -> f.childFragmentManager.fragments.any { it is DaylightPreviewTimerDialogFragment } } })
    }

    /** A finger on [bar] (the screen laid out at 480x800) slides its thumb to [progress]. */
    private fun drag(screen: Activity, bar: SeekBar, progress: Int) {
        val root = screen.window.decorView
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 480, 800)
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * (progress - bar.min) / (bar.max - bar.min).toFloat()
        val y = bar.height / 2f
        val t = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 40, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0))
    }

    companion object {
        const val BEDROOM_DAYLIGHT = "Master Bedroom.NaturalLightIsOn"
    }
}
