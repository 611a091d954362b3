/*
 * Opens three Kitchen services one after another from the same demo HomeActivity. The CD source
 * opens ServiceActivity for its service group and becomes active in the Kitchen. Lighting opens a
 * BaseFragmentSlidingActivity whose Screen names LightingScopeSelectorFragment. Climate opens
 * ClimateControlActivity. Each screen is backed out, then pause() runs before the next tap.
 */
package com.selrono.controlapp.services

import android.os.Looper
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.Screens
import com.selrono.controlapp.dev.daylight.scope.LightingScopeSelectorFragment
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.nav.Screen
import com.selrono.controlapp.home.HomeScreens
import com.selrono.controlapp.services.hvac.climate.ClimateControlActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ServiceLaunchTest {

    /** Lets the screens' double-tap guards pass before the next tap. */
    private fun pause() {
        // This advances the main looper's clock, which runs work posted within the next 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // Real time moves on by the same 600 ms too, so a check against the wall clock also sees
        // the gap.
        Thread.sleep(600)
    }

    /** A tapped service opens its own control screen; an AV source is powered on first. */
    @Test
    fun tappedServicesOpenTheirScreensAndPowerOnAV() {
        val home = Demo.startHome()

        Screens.tap(HomeScreens.roomRowTile(home, "Kitchen", "SVC_AV_CD"))
        val av = Demo.open(home, ServiceActivity::class.java)
        // The tapped device travels in the "service_group" extra, and its serviceID must match the
        // tile's.
        assertEquals("SVC_AV_CD", av.intent.getParcelableExtra<com.selrono.core.data.SavantDevice>("service_group")!!.serviceID)
        // Power-on is asynchronous, so this polls until the Kitchen's active services list the CD.
        assertTrue("CD powered on", Screens.waitFor {
            Savant.states.serviceValues.allActiveServices.any { it.zone == "Kitchen" && it.serviceID == "SVC_AV_CD" }
        })
        Screens.capture(av, "service-launch-cd")
        Demo.back(av)

        pause()
        val lighting = HomeScreens.openService(home, "Kitchen", "SVC_ENV_LIGHTING", BaseFragmentSlidingActivity::class.java)
        // Lighting reuses the generic sliding activity, so the Screen extra is what names the
        // fragment it shows.
        assertEquals(LightingScopeSelectorFragment::class.java, lighting.intent.getParcelableExtra<Screen>(Screen.SCREEN_KEY)!!.fragment)
        Demo.back(lighting)

        pause()
        HomeScreens.openService(home, "Kitchen", "SVC_ENV_HVAC", ClimateControlActivity::class.java)
    }
}
