package com.selrono.controlapp.launch

import android.view.View
import android.widget.TextView
import com.selrono.controlapp.R
import com.selrono.controlapp.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.controller.HomeController

/** The app starts (Control) and the launcher shows the landing screen. Also the README start command. */
@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    @Test
    fun launcherShowsLandingWithDemoSignInAndCreateAccount() {
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // The result of waitFor is not asserted; if the button never appears, the visibility loop
        // below fails instead.
        Screens.waitFor { activity.findViewById<View>(R.id.btnPhoneDemo) != null }

        for (id in intArrayOf(R.id.btnPhoneDemo, R.id.btnSignIn, R.id.btnCreateAcct)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        }
        // getLatestDialog returns null only while no dialog has been shown, so any dialog, even
        // one already dismissed, fails this test.
        assertNull("nothing covers the landing", ShadowDialog.getLatestDialog())
        Screens.capture(activity, "launch")
    }

    /** The landing screen counts the home controller that answers this machine's discovery probe. */
    @Test
    fun landingShowsTheSystemFoundByDiscovery() {
        // use closes the controller when the block ends, also when an assertion throws, so its
        // discovery responder does not outlive the test.
        HomeController.start(HomeController.Settings()).use {
            val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
            val found = activity.findViewById<TextView>(R.id.btnSystemsFound)
            // Discovery answers arrive asynchronously, so the label's visibility is polled for up
            // to 15 seconds.
            assertTrue(Screens.waitFor(15_000) { found.visibility == View.VISIBLE })
            // getQuantityString(plurals, 1, 1) picks the quantity-one form and formats 1 into it,
            // so exactly one found system passes.
            assertEquals(activity.resources.getQuantityString(R.plurals.hosts_found, 1, 1), found.text.toString())
            Screens.capture(activity, "landing-found")
        }
    }
}
