package com.selrono.controlapp.scenes

import android.view.View
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 54: a countdown that reverts a scene, picked from its card's timer option. */
@RunWith(RobolectricTestRunner::class)
class ScenesCountdownTest {

    @Test
    fun countdownPickedOnASceneCardIsSentWithTheScene() {
        val scenes = ScenesDemo.openScenes()
        val id = ScenesDemo.sceneNamed("Movie Night")!!.id
        val row = ScenesDemo.row(scenes, "Movie Night")
        row.open(false)
        row.itemView.findViewById<View>(R.id.scene_timer_option).performClick()
        Screens.pickFromSheet(scenes.parentFragmentManager, 0) {
            ScenesDemo.sent("ActivateSchedule", id) && Savant.scenes.getSceneById(id).isActive
        }
    }
}
