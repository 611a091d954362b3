/*
 * Tests the Camera option of the home image in the settings panel. explainAndTapEnable opens the
 * hub, taps the camera button, picks Camera in the image picker and checks the explanation screen.
 * It then taps the screen's button and checks the three permissions requested. The two tests
 * answer the permission dialog differently: allowing must finish the explanation with RESULT_OK
 * and lead the home to start an image capture, while denying must open the error screen, whose
 * button finishes it.
 */
package com.selrono.controlapp.view.cards.message.runtimepermissions

import android.Manifest
import android.app.Activity
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.imagepicking.ImagePicker
import com.selrono.controlapp.settings.Settings
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.host.PermissionDialog

/** Settings > home image > Camera explains the permissions first; granting goes on, refusing shows the error. */
@RunWith(RobolectricTestRunner::class)
class PermissionScreensTest {
    /**
     * assertArrayEquals also compares order, so a request in another order fails.
     */
    private val cameraPermissions = arrayOf(Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Set by explainAndTapEnable and read afterwards by the granting test to find the next started
     * activity.
     */
    private lateinit var home: Activity

    /** The explanation screen that the home image's Camera option opens, its button tapped. */
    private fun explainAndTapEnable(): ExternalStorageCameraExplanatoryActivity {
        home = Settings.hub()
        val settings = Settings.panel(home)
        // Allows up to 10 s for the button to become visible, since a tap before then could miss
        // it.
        assertTrue("settings camera button", Screens.waitFor(10_000) { settings.requireView().findViewById<View>(R.id.cameraButton).visibility == View.VISIBLE })
        Screens.tap(settings.requireView().findViewById<View>(R.id.cameraButton))
        var picker: ImagePicker? = null
        // The picker sits in the settings fragment's child fragment manager and is looked up again
        // on each poll until it has a view.
        assertTrue("image picker", Screens.waitFor { picker = ImagePicker.getActivePicker(settings.childFragmentManager); picker?.view != null })
        Screens.tap(picker!!.requireView().findViewById<View>(R.id.option_camera))

        val explain = Demo.open(home, ExternalStorageCameraExplanatoryActivity::class.java)
        assertTrue(Screens.waitFor { Screens.visibleTexts(explain.window.decorView).contains(explain.getString(R.string.enable_camera_title)) })
        Screens.capture(explain, "permission-explain")
        Screens.tap(labelled(explain, R.string.enable_camera_button))
        // The tap must have made the shadow's latest permission request.
        assertArrayEquals(cameraPermissions, shadowOf(explain).lastRequestedPermission.requestedPermissions)
        return explain
    }

    /** The screen's button, once it stands whole with its [label] drawn (its height holds a line of its text). */
    private fun labelled(screen: Activity, label: Int): TextView {
        val button = screen.findViewById<TextView>(com.selrono.controlapp.pro.R.id.positive_button)
        assertEquals(screen.getString(label), button.text.toString())
        // For example, a 40 px line with 12 px padding above and below needs at least 64 px, so a
        // button that clips its label fails.
        assertTrue("${button.height} px tall", button.height >= button.lineHeight + button.totalPaddingTop + button.totalPaddingBottom)
        return button
    }

    @Test
    fun grantingTheExplainedPermissionsGoesOnToTheCamera() {
        val explain = explainAndTapEnable()
        PermissionDialog.allow(explain)
        // Checked right after allowing, with no wait.
        assertTrue(explain.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(explain).resultCode)
        Demo.back(explain)
        // peekNextStartedActivity looks at the next started intent without taking it off the
        // queue.
        assertTrue("the camera's photo page", Screens.waitFor { shadowOf(home).peekNextStartedActivity()?.action == MediaStore.ACTION_IMAGE_CAPTURE })
    }

    @Test
    fun refusingShowsThePermissionErrorScreen() {
        val explain = explainAndTapEnable()
        PermissionDialog.deny(explain)
        val error = Demo.open(explain, PermissionErrorActivity::class.java)
        assertTrue(Screens.waitFor { Screens.visibleTexts(error.window.decorView).contains(error.getString(R.string.enable_camera_error_title)) })
        Screens.capture(error, "permission-error")
        Screens.tap(labelled(error, R.string.enable_permission_error_button))
        assertTrue(error.isFinishing)
    }
}
