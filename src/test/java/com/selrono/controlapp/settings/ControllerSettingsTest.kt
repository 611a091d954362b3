package com.selrono.controlapp.settings

import android.view.View
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.application.AppUtils
import com.selrono.controlapp.application.ApplyConfigActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.zip.ZipInputStream

/** Settings jobs that need a home controller: run against the controller stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1400dp")
class ControllerSettingsTest {

    @get:Rule
    val home = Settings.OnController()

    /** Job 86: system information shows the app's and the controller's versions and the controller's UID. */
    @Test
    fun systemInformationShowsHostVersion() {
        val info = Settings.row(Settings.hubOnController(), R.string.system_info, SystemInformationActivity::class.java)
        Settings.expect(info, "86-host", info.getString(R.string.device_host), home.controller.hostUID)
    }

    /** Job 84: applying the configuration posts it to the controller; once the home is ready again it shows done. */
    @Test
    fun applyConfigurationWaitsForHome() {
        val hub = Settings.hubOnController()
        AppUtils.startApplyConfig(hub, "Applying", "Applied", R.drawable.stock_remote_base)
        val apply = Settings.open(hub, ApplyConfigActivity::class.java)
        Settings.expect(apply, "84-applied", "Applied")
        assertTrue(apply.findViewById<android.view.View>(R.id.success_image).isShown)
    }

    /** Job 87: system information's diagnostic upload makes the log bundle and sends it to the controller. */
    @Test
    fun systemInformationSendsDiagnostics() {
        val info = Settings.row(Settings.hubOnController(), R.string.system_info, SystemInformationActivity::class.java)
        info.findViewById<View>(R.id.diagnostic_upload).performClick()
        assertTrue(Screens.waitFor(15_000) { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(info.getString(R.string.upload_successful), ShadowToast.getTextOfLatestToast())
        assertTrue(Screens.waitFor { home.controller.getUpload("logs.zip") != null })
        ZipInputStream(home.controller.getUpload("logs.zip")!!.inputStream()).use { assertEquals("logs/logcat.log", it.nextEntry!!.name) }
    }
}
