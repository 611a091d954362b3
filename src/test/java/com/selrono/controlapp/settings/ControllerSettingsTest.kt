package com.selrono.controlapp.settings

import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.application.ApplyConfigActivity
import com.selrono.controlapp.application.AppUtils
import com.selrono.controlapp.framework.BaseFragmentActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.controller.HomeController

/** Settings jobs that need a home controller: run against the controller stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1400dp")
class ControllerSettingsTest {

    private lateinit var controller: HomeController

    @Before
    fun setUp() {
        controller = HomeController.start(HomeController.Settings().apply { webSocketPort = 0 })
    }

    @After
    fun tearDown() {
        Savant.control.disconnect()
        controller.close()
    }

    /** Jobs 65 and 66: audio settings offer the equalizer, whose presets come from the controller. */
    @Test
    fun audioSettingsOpenEqualizerPresets() {
        val audio = Settings.row(Settings.hubOnController(), R.string.audio_settings, BaseFragmentActivity::class.java)
        Settings.expect(audio, "65-audio", audio.getString(R.string.audio_settings), "Equalizer Settings")
        Settings.click(audio, "Equalizer Settings")
        Settings.expect(audio, "66-presets", "Flat", "Voice")
    }

    /** Job 86: system information shows the app's and the controller's versions and the controller's UID. */
    @Test
    fun systemInformationShowsHostVersion() {
        val info = Settings.row(Settings.hubOnController(), R.string.system_info, SystemInformationActivity::class.java)
        Settings.expect(info, "86-host", info.getString(R.string.device_host), controller.hostUID)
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
}
