package com.selrono.controlapp.dev.securitycameras

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.security.Part6Demo
import com.selrono.uielements.security.SecurityExpandableButton
import com.selrono.uielements.security.SecurityExpandableDirectionPad
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecurityCamerasJobTest {

    /**
     * Job 38: the camera tile of the Garage's row lists the home's cameras; the Garage camera opens full screen, where tilt, zoom and
     * brightness send the camera's requests.
     */
    @Test
    fun cameraListThenFullScreenTiltZoomAndBrightness() {
        val home = Demo.startHome()
        HomeScreens.roomRowTile(home, "Garage", "SVC_ENV_SECURITYCAMERA").performClick()
        val list = Demo.open(home, BaseFragmentSlidingActivity::class.java)
        assertTrue(Part6Demo.shows(list, "Garage"))
        assertTrue(Screens.visibleTexts(list.window.decorView).contains("Front Door"))
        Screens.capture(list, "job38-camera-list")

        val recycler = Part6Demo.view<RecyclerView>(list, R.id.recyclerView)
        val garageRow = (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .first { Screens.visibleTexts(it).contains("Garage") }
        garageRow.performClick()
        val full = Demo.open(list, BaseFragmentSlidingActivity::class.java)
        assertTrue(Screens.waitFor { Part6Demo.layout(full); full.findViewById<View>(R.id.brightnessControl)?.visibility == View.VISIBLE })
        Part6Demo.tap(full.findViewById<SecurityExpandableDirectionPad>(R.id.panTiltPad).upButton)
        Part6Demo.tap(full.findViewById<SecurityExpandableButton>(R.id.zoomControl).rightButton)
        Part6Demo.tap(full.findViewById<SecurityExpandableButton>(R.id.brightnessControl).rightButton)
        Screens.capture(full, "job38-camera-full-screen")
        assertTrue(Screens.waitFor(2_000) { Part6Demo.sent().containsAll(listOf("Garage Camera-TiltUp", "Garage Camera-ZoomIn", "Garage Camera-IrisOpen")) })
    }
}
