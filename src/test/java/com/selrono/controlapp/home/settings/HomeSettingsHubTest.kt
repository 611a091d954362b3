/*
 * Exercises the demo home's settings hub through the Settings helpers. One test checks the listed
 * rows and that leaving the demo returns to launch. The other walks the home-image flow: camera
 * button, the picker's gallery option, the storage permission, and then a chooser intent answered
 * with a generated JPEG. Finally it decodes the file the image manager keeps for the home and
 * compares its size and centre colour.
 */
package com.selrono.controlapp.home.settings

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.view.View
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.imagepicking.ImagePicker
import com.selrono.controlapp.launch.LaunchActivity
import com.selrono.controlapp.settings.Settings
import com.selrono.core.images.SavantImageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.host.PermissionDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeSettingsHubTest {

    /** The demo home's settings panel lists its rows; "Leave demo" goes back to the landing screen. */
    @Test
    fun settingsPanelListsRowsAndLeavesDemo() {
        val home = Settings.hub()
        val panel = Settings.panel(home).requireView()
        // Rows are matched by resource strings, not literals, and root limits the search to the
        // panel's view.
        Settings.expect(home, "settings", home.getString(R.string.room_settings), home.getString(R.string.providers),
            home.getString(R.string.tutorials), home.getString(R.string.system_info), home.getString(R.string.leave_demo), root = panel)
        Settings.click(panel, home.getString(R.string.leave_demo))
        Demo.next(home, LaunchActivity::class.java)
    }

    /** The home image's camera button > gallery > a picture of the phone's: that picture becomes the home's image. */
    @Test
    fun pickedPictureBecomesTheHomeImage() {
        val home = Settings.hub()
        val panel = Settings.panel(home)
        Screens.tap(panel.requireView().findViewById<View>(R.id.cameraButton))
        var picker: ImagePicker? = null
        // The picker is a child fragment of the panel and is used only once its view exists, since
        // its option is tapped next.
        assertTrue(Screens.waitFor { panel.childFragmentManager.fragments.filterIsInstance<ImagePicker>().firstOrNull { it.view != null }?.also { picker = it } != null })
        Screens.tap(picker!!.requireView().findViewById<View>(R.id.option_gallery))
        PermissionDialog.allow(home) // storage, for the gallery

        // the phone's gallery: the user picks one of its pictures
        var request: Intent? = null
        // nextStartedActivity removes each intent it returns, so any started intent that is not a
        // chooser is skipped and dropped while waiting.
        assertTrue(Screens.waitFor { shadowOf(home).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER }?.also { request = it } != null })
        val picture = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "garden.jpg")
        picture.parentFile!!.mkdirs()
        // A solid 320×240 image in rgb(40, 160, 90), saved at JPEG quality 95, so that size and
        // colour can be checked after the app re-encodes it.
        picture.outputStream().use { Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(40, 160, 90)) }.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // Answers the chooser request as a successful pick whose data is the file's Uri.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        val image = Savant.images.getImagePath("home", SavantImageManager.ImageType.HOME)
        // The image is written asynchronously; decodeFile returns null until a readable file
        // exists, so the wait polls for up to 10 s.
        assertTrue("home image written", Screens.waitFor(10_000) { BitmapFactory.decodeFile(image.path)?.width == 320 })
        val written = BitmapFactory.decodeFile(image.path)
        assertEquals(240, written.height)
        val pixel = written.getPixel(160, 120)
        // JPEG is lossy, so red and green get a tolerance under 12 at the centre pixel (160, 120).
        // For example, green 150 passes (difference 10) but 172 fails (difference 12).
        assertTrue("the picked picture's colour, not ${Integer.toHexString(pixel)}", Math.abs(Color.green(pixel) - 160) < 12 && Math.abs(Color.red(pixel) - 40) < 12)
        Screens.capture(home, "home-image")
    }
}
