package com.selrono.controlapp.dev.ring

import android.Manifest
import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.evrino.mvi.withState
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.Screens
import com.selrono.controlapp.discovery.HomeSelectorActivity
import com.selrono.controlapp.launch.CloudSignInTest
import com.selrono.controlapp.launch.LaunchActivity
import com.selrono.controlapp.services.entry.EntryActivity
import com.selrono.controlapp.services.security.Part6Demo
import com.selrono.controlapp.utilities.ServicesUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.cloud.CloudStandIn
import stubs.controller.HomeController

/** Job 41 on a cloud home: the cloud stand-in's account, whose home is the controller stand-in's. */
@RunWith(RobolectricTestRunner::class)
class RingLiveViewCloudTest {
    private val cloud = CloudStandIn.startForSetting()
    /** The controller stand-in's home, whose user sam signs in with his cloud account. */
    private val controller = HomeController.start(HomeController.Settings().apply { webSocketPort = 0; restPort = 0 })

    @After
    fun close() {
        Part6Demo.close()
        Savant.control.disconnect()
        controller.close()
        cloud.stop()
    }

    /**
     * Landing > Sign in > the cloud home's card connects; the door station's camera feed opens the Ring live view,
     * which starts its session with the cloud (the home's linked doorbell answers the offer) and connects.
     */
    @Test
    fun liveViewStartsItsSessionWithTheCloudAndConnects() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val home = CloudSignInTest.addSamsHome(cloud, controller)
        home.vendorDevices.add(mutableMapOf<String, Any>("manufacturer" to "ring", "partner_id" to "doorbell-1", "component_id" to "Door Station.Entry", "linked" to true))

        val picker = CloudSignInTest.openSamsHome(Part6Demo.build(LaunchActivity::class.java)) { Part6Demo.build(HomeSelectorActivity::class.java, it) }
        assertTrue(Screens.waitFor(30_000) { Savant.control.isReady })
        assertEquals("standin-home-1", Savant.control.homeID)

        val device = Savant.control.data.allDevices.first { it.serviceID == "SVC_ENV_ENTRY" }
        ServicesUtils.launchEntryService(picker, device.firstService, true, true)
        val screen = Part6Demo.build(EntryActivity::class.java, Demo.next(picker, EntryActivity::class.java))
        var fragment: RingCallFragment? = null
        assertTrue(Screens.waitFor { ((screen as FragmentActivity).supportFragmentManager.fragments.lastOrNull() as? RingCallFragment)?.also { fragment = it } != null })
        val viewModel = RingCallFragment::class.java.getDeclaredMethod("getViewModel").apply { isAccessible = true }.invoke(fragment) as RingCallViewModel
        assertTrue(Screens.waitFor(15_000) { withState(viewModel) { (it.clientState as? RingClientState.Ready)?.videoTracks?.isNotEmpty() == true } })
        Part6Demo.layout(screen)
        assertTrue(!Screens.visibleTexts(screen.window.decorView).contains("Refresh"))
        Screens.capture(screen, "job41-ring-live-view-connected")
    }
}
