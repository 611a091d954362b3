/*
 * Drives the TrueImage photo flow from Master Bedroom's lighting loads through the info, capture,
 * confirm and submit screens, then checks the result on the controller that the rule provides.
 * Each screen is reached with Demo.open from the screen before it, so the steps must run in this
 * order. At the end the test reads that controller's global.TrueImageDefinitions entry for the
 * light and its uploads. It passes once the light's onImageKey has moved off "bedside_on" and both
 * the on and off keys hold uploads that decode as bitmaps.
 */
package com.selrono.controlapp.services.lighting

import android.graphics.BitmapFactory
import android.view.TextureView
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.lighting.trueimagecapture.TrueImageCaptureActivity
import com.selrono.controlapp.services.lighting.trueimagecapture.TrueImageConfirmActivity
import com.selrono.controlapp.services.lighting.trueimagecapture.TrueImageInfoActivity
import com.selrono.controlapp.services.lighting.trueimagecapture.TrueImageSubmitActivity
import com.selrono.controlapp.settings.Settings
import org.json.JSONObject
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.host.PermissionDialog

/** TrueImage on the controller stand-in (the demo hides the load options' camera), with the phone's camera (host set-up). */
@RunWith(RobolectricTestRunner::class)
class TrueImageJobTest {

    /**
     * Shared by the whole test: its controller is the one whose state and uploads the final checks
     * read.
     */
    @get:Rule
    val home = Settings.OnController()

    /**
     * Master Bedroom's lights > Bedside Color's options > its picture's options > Retake > capture (the camera
     * takes the light on, then off) > confirm > submit: the controller keeps both pictures and lists them as the light's
     * TrueImage in place of the old ones.
     */
    @Test
    fun photoCaptureFlowSubmitsTheLightsPictures() {
        val homeScreen = Settings.homeOnController()
        // The room's lighting dock tile starts one sliding screen and that screen starts a second,
        // so Demo.open is chained twice to reach the loads screen.
        Screens.tap(HomeScreens.dockTile(HomeScreens.openRoom(homeScreen, "Master Bedroom"), "SVC_ENV_LIGHTING"))
        val lighting = Demo.open(Demo.open(homeScreen, BaseFragmentSlidingActivity::class.java), BaseFragmentSlidingActivity::class.java)
        Screens.tap(lighting.findViewById<View>(R.id.action_lighting_loads))
        val loads = lighting.findViewById<RecyclerView>(R.id.recycler_view)
        var row: View? = null
        // Only the list's current children are scanned, not adapter positions, so the Bedside
        // Color row must already be laid out. The match is kept in row for the taps below.
        assertTrue(Screens.waitFor { (0 until loads.childCount).map(loads::getChildAt).firstOrNull { "Bedside Color" in Screens.visibleTexts(it) }?.also { row = it } != null })
        // Tapping the arrow opens the row's options, where the trueImageOptions control is tapped
        // next.
        Screens.tap(row!!.findViewById<View>(R.id.arrow))
        Screens.capture(lighting, "trueimage-options")
        Screens.tap(row!!.findViewById<View>(R.id.trueImageOptions))
        // Picks entry 0 of the sheet; the lambda accepts it unconditionally.
        Screens.pickFromSheet(lighting.supportFragmentManager, 0) { true }

        val info = Demo.open(lighting, TrueImageInfoActivity::class.java)
        assertTrue(Screens.capture(info, "trueimage-info").contains("Bedside Color"))
        Screens.tap(info.findViewById<View>(R.id.positive_button))
        PermissionDialog.allow(info) // the camera

        val capture = Demo.open(info, TrueImageCaptureActivity::class.java)
        // The capture button is tapped only once the preview's TextureView reports an available
        // surface.
        assertTrue("camera preview", Screens.waitFor { capture.findViewById<TextureView>(R.id.surfaceCamera).isAvailable })
        Screens.capture(capture, "trueimage-capture")
        Screens.tap(capture.findViewById<View>(R.id.icCaptureImage))

        // 15_000 is passed here but not to the other Demo.open calls, because the confirm screen
        // starts only after the capture.
        val confirm = Demo.open(capture, TrueImageConfirmActivity::class.java, 15_000)
        val next = confirm.findViewById<View>(R.id.right_button)
        // The next button is tapped only after it turns enabled.
        assertTrue(Screens.waitFor { next.isEnabled })
        Screens.capture(confirm, "trueimage-confirm")
        Screens.tap(next)

        val submit = Demo.open(confirm, TrueImageSubmitActivity::class.java)
        var done: View? = null
        // The submit screen's right_button is polled until findViewById returns it, then kept in
        // done for the tap.
        assertTrue(Screens.waitFor { submit.findViewById<View>(R.id.right_button)?.also { done = it } != null })
        Screens.capture(submit, "trueimage-submit")
        Screens.tap(done!!)
        Demo.open(submit, BaseFragmentSlidingActivity::class.java)

        // the controller lists the light's new pictures, and keeps each as the JPEG the camera took
        val light = "Bedroom Lighting.Lighting_controller.3.1"
        // The definitions are parsed again on each poll. getJSONObject throws if the light has no
        // entry.
        assertTrue("$light's new pictures listed", Screens.waitFor(10_000) {
            JSONObject(home.controller.getState("global.TrueImageDefinitions").toString()).getJSONObject(light).getString("onImageKey") != "bedside_on"
        })
        val pictures = JSONObject(home.controller.getState("global.TrueImageDefinitions").toString()).getJSONObject(light)
        for (picture in listOf("onImageKey", "offImageKey")) {
            // The stored keys are prefixed to form upload keys, e.g. an onImageKey "abc" is looked
            // up as "lighting.abc".
            val key = "lighting." + pictures.getString(picture)
            assertTrue("$key kept", Screens.waitFor(10_000) { home.controller.getUpload(key) != null })
            val jpeg = home.controller.getUpload(key)!!
            // decodeByteArray returns null for bytes it cannot decode, so a non-null bitmap shows
            // the upload is an image.
            assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size))
        }
    }
}
