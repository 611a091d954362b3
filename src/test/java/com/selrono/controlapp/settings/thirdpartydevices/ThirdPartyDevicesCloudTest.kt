package com.selrono.controlapp.settings.thirdpartydevices

import android.app.Activity
import android.view.View
import android.webkit.WebView
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentActivity
import com.selrono.controlapp.launch.CloudSignInTest
import com.selrono.controlapp.settings.Settings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.cloud.CloudStandIn
import stubs.controller.HomeController
import java.net.HttpURLConnection
import java.net.URL
import java.util.function.BiConsumer

/**
 * On a home that is on both stand-ins: the controller's home has a camera reached through
 * the Ring cloud (OAuth2), the cloud lists Ring as a partner of the home and one Ring device.
 */
@RunWith(RobolectricTestRunner::class)
class ThirdPartyDevicesCloudTest {
    private val controller = HomeController.start(HomeController.Settings().apply { webSocketPort = 0; restPort = 0 })
    private val cloud = CloudStandIn.startForSetting()

    @After
    fun close() {
        Savant.control.disconnect()
        controller.close()
        cloud.stop()
    }

    /** The web view's load of [url], as its client sees it: a redirect goes to the client, which loads it. */
    private fun browse(web: WebView, url: String): String? {
        val page = URL(url).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        val next = page.getHeaderField("Location")
        page.inputStream.close()
        next?.let { shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, it); shadowOf(web).webViewClient.onLoadResource(web, it) }
        return next
    }

    private fun confirm(screen: Activity) {
        var dialog: android.app.DialogFragment? = null
        assertTrue(Screens.waitFor { (screen.fragmentManager.findFragmentByTag("MessageDialogFragment") as? android.app.DialogFragment)?.takeIf { it.view != null }?.also { dialog = it } != null })
        Screens.tap(dialog!!.view!!.findViewById<View>(R.id.dialog_button))
    }

    /**
     * Settings > Device settings lists Ring; Ring's add button opens the cloud's sign-in page, whose
     * redirect authorises Ring (the home's host is told); the home's OAuth camera is then linked to
     * the Ring device, unlinked, and Ring's access revoked, each at the cloud.
     */
    @Test
    fun ringIsAuthorisedAndItsDeviceLinkedUnlinkedAndRevoked() {
        val home = CloudSignInTest.addStandInHome(cloud, controller, "alex@example.invalid", "Alex-pass42", "Alex", "Admin")
        home.host = BiConsumer { state, value -> controller.setState(state, value) }
        val partner = mutableMapOf<String, Any>("id" to "ring", "name" to "ring", "active" to false,
            "authUrl" to cloud.baseUrl() + "/oauth/ring/authorize?user=%s&home=%s")
        home.partners.add(partner)
        val device = mutableMapOf<String, Any>("manufacturer" to "ring", "partner_id" to "ring-cam-7", "component_id" to "",
            "linked" to false, "partner_data" to mapOf("description" to "Porch"))
        home.vendorDevices.add(device)

        val hub = Settings.hubOnCloud("alex@example.invalid", "Alex-pass42")
        val screen = Settings.row(hub, R.string.device_settings, BaseFragmentActivity::class.java)
        val ring = screen.getString(R.string.vendor_ring)
        Settings.expect(screen, "vendors", ring)
        Settings.click(screen, ring)
        val unauthorised = screen.getString(R.string.no_third_party_device_linked, ring)
        Settings.expect(screen, "ring-not-authorised", unauthorised)

        Screens.tap(screen.findViewById<View>(R.id.rightButton))
        val auth = Settings.open(screen, BaseFragmentActivity::class.java)
        val web = auth.findViewById<WebView>(R.id.webView)
        assertTrue(Screens.waitFor { shadowOf(web).lastLoadedUrl != null })
        val callback = browse(web, shadowOf(web).lastLoadedUrl)!!
        assertEquals(callback, shadowOf(web).lastLoadedUrl)
        browse(web, callback)
        assertTrue("authorised at the cloud and the host", Screens.waitFor { partner["active"] == true && controller.getState("global.oauth.ring") == true && auth.isFinishing })
        Demo.back(auth)
        Settings.expect(screen, "ring-devices", "Porch", screen.getString(R.string.unlinked))

        Settings.click(screen, "Porch")
        Screens.pickFromSheet(screen.supportFragmentManager, 1) { Settings.shows(screen, screen.getString(R.string.link_a_device)) }
        Settings.expect(screen, "link-list", "Porch")
        Settings.click(screen, "Porch") // the device to link, as a user picks it; Next is enabled once one is picked
        Settings.click(screen, screen.getString(R.string.next))
        assertTrue("linked at the cloud", Screens.waitFor { device["linked"] == true && device["component_id"] == "edm-27" })
        Settings.expect(screen, "linked", "Porch", screen.getString(R.string.linked))

        Settings.click(screen, "Porch")
        Screens.pickFromSheet(screen.supportFragmentManager, 1) { screen.fragmentManager.findFragmentByTag("MessageDialogFragment") != null }
        confirm(screen)
        assertTrue("unlinked at the cloud", Screens.waitFor { device["linked"] == false })
        Settings.expect(screen, "unlinked", "Porch", screen.getString(R.string.unlinked))

        Screens.tap(screen.findViewById<View>(R.id.rightButton))
        confirm(screen)
        assertTrue("revoked at the cloud and the host", Screens.waitFor { partner["active"] == false && controller.getState("global.oauth.ring") == false })
        Settings.expect(screen, "revoked", unauthorised)
    }
}
