package com.selrono.controlapp.scenes

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.uielements.BottomSheetSimple
import org.junit.Assert.assertTrue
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
        var sheet: BottomSheetSimple<BottomSheetSimple.SimpleSheetItem>? = null
        assertTrue("countdown picker", Screens.waitFor(5_000) {
            sheet = BottomSheetSimple.getActiveDialog(scenes.parentFragmentManager); sheet?.view != null
        })
        val list = sheet!!.requireView().findViewById<RecyclerView>(R.id.service_list)
        assertTrue(Screens.waitFor { list.findViewHolderForAdapterPosition(0) != null })
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // the sheet slides out (drawn frames run its animation), then hands on the picked time
        val frame = Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888))
        assertTrue("countdown set", Screens.waitFor(10_000) {
            sheet!!.dialog?.window?.decorView?.run {
                measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
                layout(0, 0, 480, 800)
                draw(frame)
            }
            ScenesDemo.sent("ActivateSchedule", id) && Savant.scenes.getSceneById(id).isActive
        })
    }
}
