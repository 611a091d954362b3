/*
 * Runs one Robolectric test through the demo home's screens using the shared Demo and Screens
 * helpers. Most taps are followed by a wait on something visible, because lists load and controls
 * expand over several frames. Three captures are taken along the way. The final assertion reads
 * DeviceDemo.sent() to check that the tilt, zoom and brightness taps each produced a named
 * request.
 */
package com.selrono.controlapp.dev.securitycameras

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.security.DeviceDemo
import com.selrono.uielements.security.SecurityExpandableButton
import com.selrono.uielements.security.SecurityExpandableDirectionPad
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecurityCamerasJobTest {

    /**
     * The camera tile of the Garage's row lists the home's cameras; the Garage camera opens full screen, where a
     * tap opens the pan/tilt pad, the zoom and the brightness control and tilt, zoom and brightness send the camera's
     * requests.
     */
    @Test
    fun cameraListThenFullScreenTiltZoomAndBrightness() {
        val home = Demo.startHome()
        Screens.tap(HomeScreens.roomRowTile(home, "Garage", "SVC_ENV_SECURITYCAMERA"))
        // The camera list is read from the BaseFragmentSlidingActivity that Demo.open returns
        // after the tile tap.
        val list = Demo.open(home, BaseFragmentSlidingActivity::class.java)
        assertTrue(Screens.waitFor { Screens.visibleTexts(list.window.decorView).containsAll(listOf("Garage", "Front Door")) })
        Screens.capture(list, "camera-list")

        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView)
        // Only rows that are laid out are children of the recycler, so the Garage row must already
        // be on screen. first throws if no row shows "Garage".
        val garageRow = (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .first { Screens.visibleTexts(it).contains("Garage") }
        Screens.tap(garageRow)
        val full = Demo.open(list, BaseFragmentSlidingActivity::class.java)
        // The brightness control becoming visible is taken as the sign that the full-screen layout
        // is ready, before its controls are looked up.
        assertTrue(Screens.waitFor { full.findViewById<View>(R.id.brightnessControl)?.visibility == View.VISIBLE })
        val pad = full.findViewById<SecurityExpandableDirectionPad>(R.id.panTiltPad)
        val zoom = full.findViewById<SecurityExpandableButton>(R.id.zoomControl)
        val brightness = full.findViewById<SecurityExpandableButton>(R.id.brightnessControl)

        val padButtons = pad.findViewById<View>(R.id.buttons_container)
        Screens.tap(padButtons) // opens the pad
        // The pad counts as open once its buttons container has grown to the pad's own width and
        // height, waited for up to 2000 ms.
        assertTrue(Screens.waitFor(2_000) { padButtons.width == pad.width && padButtons.height == pad.height })
        Screens.capture(full, "camera-full-screen")
        Screens.tap(pad.upButton)
        Screens.tap(zoom.iconView)
        // The zoom step button is tapped only after its parent is shown and fully faded in (alpha
        // 1f); a half-faded control would not be ready for the tap.
        assertTrue(Screens.waitFor(2_000) { (zoom.rightButton.parent as View).let { it.isShown && it.alpha == 1f } })
        Screens.tap(zoom.rightButton)
        Screens.tap(brightness.iconView)
        assertTrue(Screens.waitFor(2_000) { (brightness.rightButton.parent as View).let { it.isShown && it.alpha == 1f } })
        assertTrue(Screens.visibleTexts(full.window.decorView).contains("BRIGHTNESS"))
        Screens.capture(full, "camera-brightness")
        Screens.tap(brightness.rightButton)
        // Each request name joins the camera's name with a command. containsAll ignores order and
        // any other requests sent.
        assertTrue(Screens.waitFor(2_000) { DeviceDemo.sent().containsAll(listOf("Garage Camera-TiltUp", "Garage Camera-ZoomIn", "Garage Camera-IrisOpen")) })
    }
}
