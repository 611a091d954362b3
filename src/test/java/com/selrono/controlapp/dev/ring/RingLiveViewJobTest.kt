package com.selrono.controlapp.dev.ring

import android.Manifest
import android.app.Application
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.evrino.mvi.withState
import com.selrono.controlapp.Demo
import com.selrono.controlapp.Screens
import com.selrono.controlapp.services.entry.EntryActivity
import com.selrono.controlapp.services.security.Part6Demo
import com.selrono.controlapp.utilities.ServicesUtils
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RingLiveViewJobTest {

    @After
    fun close() = Part6Demo.close()

    /**
     * Job 41: a doorbell camera feed opens the Ring live view, which starts its session at once. The demo home has no
     * cloud, so the session's request for the live-view endpoint fails and the screen offers to retry.
     */
    @Test
    fun liveViewOpensAndStartsItsSession() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val launch = Part6Demo.start()
        ServicesUtils.launchEntryService(launch, Part6Demo.device("SVC_ENV_ENTRY").firstService, true, true)
        val screen = Part6Demo.build(EntryActivity::class.java, Demo.next(launch, EntryActivity::class.java))
        assertTrue(Part6Demo.shows(screen, "Refresh"))
        val fragment = (screen as FragmentActivity).supportFragmentManager.fragments.single()
        assertTrue(fragment is RingCallFragment)
        val viewModel = fragment.javaClass.getDeclaredMethod("getViewModel").apply { isAccessible = true }.invoke(fragment) as RingCallViewModel
        assertTrue(Screens.waitFor(5_000) {
            withState(viewModel) { (it.clientState as? RingClientState.Disconnected)?.reason is DisconnectReason.Error }
        })
        Screens.capture(screen, "job41-ring-live-view")
    }
}
