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
import org.robolectric.annotation.Config
import stubs.host.PermissionDialog

/** TrueImage on the controller stand-in (the demo hides the load options' camera), with the phone's camera (host set-up). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1800dp")
class TrueImageJobTest {

    @get:Rule
    val home = Settings.OnController()

    /**
     * Job 24: Master Bedroom's lights > Bedside Color's options > its picture's options > Retake > capture (the camera
     * takes the light on, then off) > confirm > submit: the controller keeps both pictures and lists them as the light's
     * TrueImage in place of the old ones.
     */
    @Test
    fun photoCaptureFlowSubmitsTheLightsPictures() {
        val homeScreen = Settings.homeOnController()
        HomeScreens.dockTile(HomeScreens.openRoom(homeScreen, "Master Bedroom"), "SVC_ENV_LIGHTING").performClick()
        val lighting = Demo.open(Demo.open(homeScreen, BaseFragmentSlidingActivity::class.java), BaseFragmentSlidingActivity::class.java)
        lighting.findViewById<View>(R.id.action_lighting_loads).performClick()
        val loads = lighting.findViewById<RecyclerView>(R.id.recycler_view)
        var row: View? = null
        assertTrue(Screens.waitFor { (0 until loads.childCount).map(loads::getChildAt).firstOrNull { "Bedside Color" in Screens.visibleTexts(it) }?.also { row = it } != null })
        row!!.findViewById<View>(R.id.arrow).performClick()
        Screens.capture(lighting, "trueimage-options")
        row!!.findViewById<View>(R.id.trueImageOptions).performClick()
        Screens.pickFromSheet(lighting.supportFragmentManager, 0) { true }

        val info = Demo.open(lighting, TrueImageInfoActivity::class.java)
        assertTrue(Screens.capture(info, "trueimage-info").contains("Bedside Color"))
        info.findViewById<View>(R.id.positive_button).performClick()
        PermissionDialog.allow(info) // the camera

        val capture = Demo.open(info, TrueImageCaptureActivity::class.java)
        assertTrue("camera preview", Screens.waitFor { capture.findViewById<TextureView>(R.id.surfaceCamera).isAvailable })
        Screens.capture(capture, "trueimage-capture")
        capture.findViewById<View>(R.id.icCaptureImage).performClick()

        val confirm = Demo.open(capture, TrueImageConfirmActivity::class.java, 15_000)
        val next = confirm.findViewById<View>(R.id.right_button)
        assertTrue(Screens.waitFor { next.isEnabled })
        Screens.capture(confirm, "trueimage-confirm")
        next.performClick()

        val submit = Demo.open(confirm, TrueImageSubmitActivity::class.java)
        var done: View? = null
        assertTrue(Screens.waitFor { submit.findViewById<View>(R.id.right_button)?.also { done = it } != null })
        Screens.capture(submit, "trueimage-submit")
        done!!.performClick()
        Demo.open(submit, BaseFragmentSlidingActivity::class.java)

        // the controller lists the light's new pictures, and keeps each as the JPEG the camera took
        val light = "Bedroom Lighting.Lighting_controller.3.1"
        assertTrue("$light's new pictures listed", Screens.waitFor(10_000) {
            JSONObject(home.controller.getState("global.TrueImageDefinitions").toString()).getJSONObject(light).getString("onImageKey") != "bedside_on"
        })
        val pictures = JSONObject(home.controller.getState("global.TrueImageDefinitions").toString()).getJSONObject(light)
        for (picture in listOf("onImageKey", "offImageKey")) {
            val key = "lighting." + pictures.getString(picture)
            assertTrue("$key kept", Screens.waitFor(10_000) { home.controller.getUpload(key) != null })
            val jpeg = home.controller.getUpload(key)!!
            assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size))
        }
    }
}
