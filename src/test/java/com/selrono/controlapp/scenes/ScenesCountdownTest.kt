package com.selrono.controlapp.scenes

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.settings.Settings
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** On the controller stand-in: a countdown that reverts a scene, picked from its card's timer option. */
@RunWith(RobolectricTestRunner::class)
class ScenesCountdownTest {

    @get:Rule
    val home = Settings.OnController()

    /** Movie Night has no schedule; once its 5 minute countdown runs, its card marks it with the running stopwatch and the time left. */
    @Test
    fun countdownPickedOnASceneCardIsMarkedOnIt() {
        val scenes = ScenesDemo.openScenes(Settings.homeOnController())
        // the Scenes panel slides in as the screen is drawn, frame by frame
        val frame = Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))
        assertTrue(Screens.waitFor { scenes.requireActivity().window.decorView.draw(frame); IntArray(2).also { scenes.requireView().getLocationInWindow(it) }[0] == 0 })
        val row = ScenesDemo.row(scenes, "Movie Night")
        row.open(false)
        Screens.tap(row.itemView.findViewById(R.id.scene_timer_option))
        Screens.pickFromSheet(scenes.parentFragmentManager, 0) {
            ScenesDemo.row(scenes, "Movie Night").itemView.run {
                findViewById<View>(R.id.schedule_status_frame).isShown && findViewById<TextView>(R.id.countdown).run { isShown && text.matches(Regex("[45]:\\d\\d")) }
            }
        }
        Screens.capture(scenes.requireActivity(), "scene-countdown-running")
    }
}
