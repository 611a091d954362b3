package com.selrono.controlapp.services.lighting

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.lighting.trueimagecapture.TrueImageCaptureActivity
import com.selrono.controlapp.services.lighting.trueimagecapture.TrueImageConfirmActivity
import com.selrono.controlapp.services.lighting.trueimagecapture.TrueImageInfoActivity
import com.selrono.core.data.SavantEntities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.services.lighting.trueimagecapture.TrueImageSubmitActivity
import com.selrono.controlapp.services.lighting.trueimagecapture.TrueImageSubmitFragment

@RunWith(RobolectricTestRunner::class)
class TrueImageJobTest {

    /**
     * Job 24: a load's capture option opens the TrueImage info, capture, confirm and submit screens; the
     * camera is a device: the test writes the pictures it would take and reports them as it does.
     */
    @Test
    fun photoCaptureFlowSubmitsTheLightsPictures() {
        val room = LightingDemo.room(LightingDemo.launch(), "Master Bedroom", R.id.action_lighting_loads) as FragmentActivity
        val list = room.findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(Screens.waitFor { list.adapter!!.itemCount == 4 })
        val loads = allFragments(room).filterIsInstance<LightingLoadsFragment>().first()
        // Bedside Color has a picture: its options sheet's Retake (item 0 of 2) starts a capture (demo mode hides the button)
        loads.presenter.onSheetItemClicked(room, 0, 0, 2)

        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.CAMERA)
        val info = Robolectric.buildActivity(TrueImageInfoActivity::class.java, Demo.next(room, TrueImageInfoActivity::class.java)).setup().get()
        assertTrue(Screens.capture(info, "trueimage-info").contains("Bedside Color"))
        info.findViewById<View>(R.id.positive_button).performClick()

        val capture = Robolectric.buildActivity(TrueImageCaptureActivity::class.java, Demo.next(info, TrueImageCaptureActivity::class.java)).setup().get()
        Screens.capture(capture, "trueimage-capture")
        capture.findViewById<View>(R.id.icCaptureImage).performClick()
        for ((name, colour) in listOf("true_image_on_image" to Color.rgb(250, 200, 120), "true_image_off_image" to Color.rgb(40, 40, 60))) {
            val file = Savant.images.getLightingImagePath(name)
            file.parentFile.mkdirs()
            file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(colour) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            capture.captureImageCompleted(file)
        }

        // the confirm screen shows both pictures (EGL, the GPU, is a device: the test stand-ins in com.google.android.gles_jni); Next opens the submit screen
        val intent = Demo.next(capture, TrueImageConfirmActivity::class.java)
        val light = intent.getParcelableExtra<SavantEntities.LightEntity>("light_entity")!!
        assertEquals("Bedside Color", light.label)
        val before = Savant.settings.globalSettings.get(light.lightDefinition)
        val confirm = Robolectric.buildActivity(TrueImageConfirmActivity::class.java, intent).setup().get()
        val next = confirm.findViewById<View>(R.id.right_button)
        assertTrue(Screens.waitFor { next.isEnabled })
        Screens.capture(confirm, "trueimage-confirm")
        next.performClick()

        // Done on the submit screen sends the pictures as the light's new TrueImage and returns to lighting
        val submit = Robolectric.buildActivity(TrueImageSubmitActivity::class.java, Demo.next(confirm, TrueImageSubmitActivity::class.java)).setup().get()
        assertTrue(Screens.waitFor { allFragments(submit).any { it is TrueImageSubmitFragment && it.view != null } })
        Screens.capture(submit, "trueimage-submit")
        allFragments(submit).first { it is TrueImageSubmitFragment }.requireView().findViewById<View>(R.id.right_button).performClick()
        Demo.next(submit, BaseFragmentSlidingActivity::class.java)
        val after = Savant.settings.globalSettings.get(light.lightDefinition)
        assertNotNull(after)
        assertNotEquals(before?.toString(), after.toString())
    }

    private fun allFragments(activity: android.app.Activity): List<Fragment> {
        val out = mutableListOf<Fragment>()
        fun walk(list: List<Fragment>) { list.forEach { out.add(it); walk(it.childFragmentManager.fragments) } }
        walk((activity as FragmentActivity).supportFragmentManager.fragments)
        return out
    }
}
