/*
 * Covers the phone demo started from the landing screen: starting it, leaving it, and starting it
 * while LaunchActivity carries a notification's navigation bundle. Demo helpers open each activity
 * that the previous one started, so each test follows the chain of started activities. State is
 * checked on Savant.control and Savant.context, which hold the app's current home across screens.
 * In the last test the bundle must lead, after the demo button, to the home screen and then to a
 * sliding screen that holds the lighting scope selector, with the context's room taken from the
 * bundle.
 */
package com.selrono.controlapp.launch

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import com.selrono.controlapp.settings.Settings
import com.selrono.controlapp.dev.daylight.scope.LightingScopeSelectorFragment
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.nav.Screen
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.notifications.IntentNavigation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PhoneDemoTest {

    /** Landing > Phone Demo loads the demo home and opens the home screen. */
    @Test
    fun phoneDemoLoadsDemoHomeAndOpensHomeScreen() {
        val home = Demo.startHome()
        assertTrue(Savant.control.isDemoMode)
        // Both flags must hold: demo mode alone does not mean the demo home has finished loading.
        assertTrue(Savant.control.isReady)
        // The condition never holds, so this waits the full five seconds, letting the home screen
        // settle before the screenshot.
        Screens.waitFor(5_000) { false }
        Screens.capture(home, "demo-home")
    }

    /** Leave demo on the home's settings panel ends the demo and returns to the landing screen, which stays. */
    @Test
    fun leaveDemoReturnsToLanding() {
        val home = Settings.settingsPanel(Demo.startHome())
        var leave: TextView? = null
        // Polled until the first view with id cardButton carries the leave-demo text, because the
        // panel may show it before that card is filled in.
        assertTrue(Screens.waitFor { home.findViewById<TextView>(R.id.cardButton)
            ?.takeIf { it.text.toString() == home.getString(R.string.leave_demo) }?.also { leave = it } != null })
        Screens.tap(leave!!)
        val landing = Demo.open(home, LaunchActivity::class.java)
        assertFalse(Savant.control.isDemoMode)
        assertFalse(Savant.control.isReady)
        assertTrue(Screens.waitFor { landing.findViewById<View>(R.id.btnPhoneDemo)?.isShown == true })
        // No further start from the landing screen means nothing reopens the home after the demo
        // ended.
        assertNull("nothing opens over the landing", shadowOf(landing).nextStartedActivity)
        Screens.capture(landing, "demo-left")
    }

    /** A notification's navigation bundle given to LaunchActivity opens its screen once the home is ready. */
    @Test
    fun notificationBundleOpensLightingOnceHomeIsReady() {
        val navigation = Bundle().apply {
            // The type picks the lighting stack and the room key names the room to select; both
            // are read back below.
            putString(IntentNavigation.INTENT_TYPE, IntentNavigation.STACK_LIGHTING)
            putString(IntentNavigation.INTENT_ROOM_KEY, "Living Room")
        }
        val intent = Intent(ApplicationProvider.getApplicationContext(), LaunchActivity::class.java)
            .putExtra(IntentNavigation.INTENT_NAVIGATION_BUNDLE, navigation)
        val activity = Demo.launch(intent)
        Screens.tap(activity.findViewById<View>(R.id.btnPhoneDemo))

        // IntentNavigation starts the home screen, then the lighting screen on top of it
        val home = Demo.open(activity, HomeActivity::class.java, 60_000)
        val lighting = Demo.open(home, BaseFragmentSlidingActivity::class.java)
        // The sliding activity carries a Screen extra whose fragment class names what it shows;
        // here it must be the lighting scope selector.
        assertEquals(LightingScopeSelectorFragment::class.java,
            lighting.intent.getParcelableExtra<Screen>(Screen.SCREEN_KEY)!!.fragment)
        assertEquals("Living Room", Savant.context.room.name)
    }
}
