package com.selrono.controlapp.settings

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.application.AppUtils
import com.selrono.controlapp.application.ApplyConfigActivity
import com.selrono.controlapp.setup.remote.devices.config.picker.PostalCodePickerActivity
import com.selrono.controlapp.setup.remote.devices.config.picker.ProviderDetailPickerActivity
import com.selrono.controlapp.setup.remote.devices.config.type.DeviceProviderSettingsActivity
import com.selrono.controlapp.view.cards.DeviceCardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.zip.ZipInputStream

/** Settings jobs that need a home controller: run against the controller stand-in. */
@RunWith(RobolectricTestRunner::class)
class ControllerSettingsTest {

    @get:Rule
    val home = Settings.OnController()

    /** System information shows the app's and the controller's versions and the controller's UID. */
    @Test
    fun systemInformationShowsHostVersion() {
        val info = Settings.row(Settings.hubOnController(), R.string.system_info, SystemInformationActivity::class.java)
        Settings.expect(info, "host", info.getString(R.string.device_host), home.controller.hostUID)
    }

    /** Applying the configuration posts it to the controller; once the home is ready again it shows done. */
    @Test
    fun applyConfigurationWaitsForHome() {
        val hub = Settings.hubOnController()
        AppUtils.startApplyConfig(hub, "Applying", "Applied", R.drawable.stock_remote_base)
        val apply = Settings.open(hub, ApplyConfigActivity::class.java)
        Settings.expect(apply, "applied", "Applied")
        assertTrue(apply.findViewById<android.view.View>(R.id.success_image).isShown)
    }

    /** System information's diagnostic upload makes the log bundle and sends it to the controller. */
    @Test
    fun systemInformationSendsDiagnostics() {
        val info = Settings.row(Settings.hubOnController(), R.string.system_info, SystemInformationActivity::class.java)
        Screens.tap(info.findViewById(R.id.diagnostic_upload))
        assertTrue(Screens.waitFor(15_000) { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(info.getString(R.string.upload_successful), ShadowToast.getTextOfLatestToast())
        assertTrue(Screens.waitFor { home.controller.getUpload("logs.zip") != null })
        ZipInputStream(home.controller.getUpload("logs.zip")!!.inputStream()).use { assertEquals("logs/logcat.log", it.nextEntry!!.name) }
    }

    /**
     * Providers > the TV's card > Provider lists the line-ups that serve the home's postal code; the one
     * picked is added to the home's providers on the controller, and Save closes the screens.
     */
    @Test
    fun providerPickedForTvIsAddedToHome() {
        val hub = Settings.hubOnController()
        val providers = Settings.row(hub, R.string.providers, ProvidersActivity::class.java)
        Settings.expect(providers, "providers", "Satellite TV", "Cable TV")
        tapCard(providers, "Cable TV")
        val setup = Settings.open(providers, DeviceProviderSettingsActivity::class.java)
        Settings.expect(setup, "provider-settings", setup.getString(R.string.postal_code_title), setup.getString(R.string.provider))
        Screens.tap(setup.findViewById(R.id.provider))
        val picker = Settings.open(setup, ProviderDetailPickerActivity::class.java)
        Settings.expect(picker, "lineups", "Metro Cable Digital", "Valley Cable Basic")
        assertFalse(Settings.shows(picker, "Harbor Cable"))

        Settings.click(picker, "Valley Cable Basic")
        Settings.click(picker, picker.getString(R.string.next))
        assertTrue(Screens.waitFor { picker.isFinishing })
        Demo.back(picker)
        Settings.click(setup, setup.getString(R.string.save))
        assertTrue(Screens.waitFor { setup.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(setup).resultCode)

        // the home's providers, as the controller now lists them
        Settings.expect(Settings.row(hub, R.string.providers, ProvidersActivity::class.java), "providers-set", "Valley Cable")
    }

    /** A new postal code and a line-up serving it are saved for the TV; the TV's settings then show the new code. */
    @Test
    fun newPostalCodeIsShownWhenReopened() {
        val hub = Settings.hubOnController()
        /** Providers > the TV's card (titled [title]) > its settings. */
        fun tvSettings(title: String): DeviceProviderSettingsActivity {
            val providers = Settings.row(hub, R.string.providers, ProvidersActivity::class.java)
            Settings.expect(providers, "providers", title)
            tapCard(providers, title)
            return Settings.open(providers, DeviceProviderSettingsActivity::class.java)
        }
        val setup = tvSettings("Cable TV")
        Screens.tap(setup.findViewById(R.id.postal_code))
        val code = Settings.open(setup, PostalCodePickerActivity::class.java)
        code.findViewById<EditText>(R.id.value_entry).setText("80134")
        Screens.tap(code.findViewById(R.id.simple_button))
        Demo.back(code)
        Screens.tap(setup.findViewById(R.id.provider))
        val picker = Settings.open(setup, ProviderDetailPickerActivity::class.java)
        Settings.click(picker, "Valley Cable Basic")
        Settings.click(picker, picker.getString(R.string.next))
        Demo.back(picker)
        Settings.click(setup, setup.getString(R.string.save))
        assertTrue(Screens.waitFor { setup.isFinishing })

        Settings.expect(tvSettings("Valley Cable"), "postal-code-saved", "80134")
    }

    /** Taps the button of the provider card titled [title], first swiping the card pager to it where it only peeks in. */
    private fun tapCard(providers: Activity, title: String) {
        val root = providers.window.decorView
        val pager = generateSequence(card(root, title)!!.parent) { it.parent }.first { it is ViewPager } as View
        repeat(3) {
            val button = card(root, title)!!.findViewById<View>(R.id.button1)
            val x = IntArray(2).also { button.getLocationInWindow(it) }[0]
            if (x >= 0 && x + button.width <= root.width) return Screens.tap(button)
            Screens.swipe(pager, if (x > 0) -pager.width / 2 else pager.width / 2)
            Screens.waitFor(1_000) { false }
        }
        throw AssertionError("the card $title stays out of the screen")
    }

    private fun card(view: View, title: String): DeviceCardView? {
        if (view is DeviceCardView) return view.takeIf { title in Screens.visibleTexts(it) }
        if (view is ViewGroup) for (i in 0 until view.childCount) card(view.getChildAt(i), title)?.let { return it }
        return null
    }
}
