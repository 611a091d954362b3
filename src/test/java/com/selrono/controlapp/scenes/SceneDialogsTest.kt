package com.selrono.controlapp.scenes

import android.view.View
import androidx.fragment.app.DialogFragment
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Scenes panel's dialogs show the texts they are given (the delete confirmation: ScenesPanelTest). */
@RunWith(RobolectricTestRunner::class)
class SceneDialogsTest {

    /** The + button's dialog (an interstitial) offers capture and build, each with its title and message. */
    @Test
    fun addDialogExplainsCaptureAndBuild() {
        val scenes = ScenesDemo.openScenes()
        Screens.tap(scenes.requireView().findViewById<View>(R.id.rightButton))
        var add: DialogFragment? = null
        assertTrue(Screens.waitFor {
            add = scenes.requireActivity().supportFragmentManager.findFragmentByTag("AddScenesDialogFragment") as DialogFragment?; add?.view != null
        })
        val texts = Screens.visibleTexts(add!!.requireView())
        val expected = listOf(R.string.scenes_fast_capture, R.string.scenes_fast_caption_message, R.string.scenes_capture,
            R.string.scenes_build_new, R.string.scenes_build_new_message, R.string.scenes_build).map { scenes.getString(it) }
        assertEquals(expected, texts)
    }
}
