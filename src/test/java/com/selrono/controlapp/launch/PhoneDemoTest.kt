package com.selrono.controlapp.launch

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.notifications.IntentNavigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhoneDemoTest {

    /** Job 5: Landing > Phone Demo loads the demo home and opens the home screen. */
    @Test
    fun phoneDemoLoadsDemoHomeAndOpensHomeScreen() {
        val home = Demo.startHome()
        assertTrue(Savant.control.isDemoMode)
        assertTrue(Savant.control.isReady)
        Screens.waitFor(5_000) { false }
        Screens.capture(home, "demo-home")
    }

    /** Job 10: a notification's navigation bundle given to LaunchActivity opens its screen once the home is ready. */
    @Test
    fun notificationBundleOpensLightingOnceHomeIsReady() {
        val navigation = Bundle().apply {
            putString(IntentNavigation.INTENT_TYPE, IntentNavigation.STACK_LIGHTING)
            putString(IntentNavigation.INTENT_ROOM_KEY, "Living Room")
        }
        val intent = Intent(ApplicationProvider.getApplicationContext(), LaunchActivity::class.java)
            .putExtra(IntentNavigation.INTENT_NAVIGATION_BUNDLE, navigation)
        val activity = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.btnPhoneDemo).performClick()

        Demo.next(activity, HomeActivity::class.java, 60_000)
        Demo.next(activity, BaseFragmentSlidingActivity::class.java)
        assertEquals("Living Room", Savant.context.room.name)
    }
}
