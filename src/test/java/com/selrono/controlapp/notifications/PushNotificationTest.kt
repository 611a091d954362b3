package com.selrono.controlapp.notifications

import android.app.Application
import android.app.Notification
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import android.view.View
import com.google.firebase.messaging.RemoteMessage
import com.selrono.Savant
import com.selrono.controlapp.Demo
import com.selrono.controlapp.dev.energy.EnergyTabHostFragment
import com.selrono.controlapp.discovery.HomeSelectorActivity
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.nav.Screen
import com.selrono.controlapp.home.HomeActivity
import com.selrono.controlapp.launch.CloudSignInTest
import com.selrono.controlapp.launch.LaunchActivity
import com.selrono.controlapp.settings.Settings
import com.selrono.controlapp.settings.user.DealerActionService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import com.selrono.controlapp.Screens
import stubs.cloud.CloudStandIn
import stubs.controller.HomeController

/** A push message becomes a notification; tapping it or its buttons reaches the app. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
    /**
     * The application context; the notification manager, the receiver call and the
     * started-activity queue are all reached through it.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val shown get() = shadowOf(app.getSystemService(android.app.NotificationManager::class.java))

    /**
     * Each call creates a new NotificationService and gives it a RemoteMessage built from a Bundle
     * of the pairs, so each pair becomes one data key, e.g. "type" to "lighting".
     */
    private fun push(vararg data: Pair<String, String>) =
        Robolectric.buildService(NotificationService::class.java).create().get()
            .onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))

    @Test
    fun pushShowsNotificationAndTapOpensLaunchWithItsBundle() {
        push("type" to "lighting", "homeId" to "home-1", "homeName" to "Beach House",
            "message" to "Kitchen lights turned on", "room" to "Kitchen")

        // single() fails unless exactly one notification was posted.
        val notification = shown.allNotifications.single()
        assertEquals(NotificationChannels.CHANNEL_ID_SERVICE_UPDATES, notification.channelId)
        assertEquals("Kitchen lights turned on", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // The receiver is called directly with the intent saved in the content PendingIntent's
        // shadow, which stands in for the user tapping the notification.
        NotificationActionReceiver().onReceive(app, shadowOf(notification.contentIntent).savedIntent)
        // nextStartedActivity takes the next activity the app started from the shadow's queue,
        // here the one the receiver started.
        val launch = shadowOf(app).nextStartedActivity
        assertEquals(LaunchActivity::class.java.name, launch.component!!.className)
        // The push's "room" value comes back under the same key inside the
        // "navigation_bundle_available" bundle extra.
        assertEquals("Kitchen", launch.getBundleExtra("navigation_bundle_available")!!.getString("room"))
    }

    /**
     * Signed in to the cloud, a notification for a cloud home that is not the current one opens the home picker;
     * once the user picks that home and it is ready, the notification's screen (energy) opens over the home screen.
     */
    @Test
    fun notificationForAnotherCloudHomeOpensItsScreenAfterThePick() {
        val cloud = CloudStandIn.startForSetting()
        val controller = HomeController.start(HomeController.Settings())
        try {
            // The returned home's id is the homeId the push names below, and the one the picked
            // home must end up as.
            val home = CloudSignInTest.addStandInHome(cloud, controller)
            val launch = Demo.launch()
            Screens.tap(CloudSignInTest.signInCard(launch).setEmailText("sam@example.invalid").setPasswordText("Sam-pass42")
                .findViewById<View>(com.selrono.controlapp.pro.R.id.button))
            val signedIn = Demo.open(launch, HomeSelectorActivity::class.java)

            push("type" to "energy", "homeId" to home.id, "homeName" to "Stand-in Home", "message" to "Energy use is high")
            NotificationActionReceiver().onReceive(app, shadowOf(shown.allNotifications.single().contentIntent).savedIntent)
            // The tap opens LaunchActivity, which in turn opens HomeSelectorActivity; Demo.open is
            // chained once for each hop.
            val picker = Demo.open(Demo.open(signedIn, LaunchActivity::class.java), HomeSelectorActivity::class.java)
            Settings.tapHomeCard(picker)
            ShadowChoreographer.setPaused(true) // the energy screen's power flow moves as long as it is shown

            // HomeActivity gets the larger 30_000 limit while the picked home gets ready, and the
            // sliding activity is opened from it.
            val energy = Demo.open(Demo.open(picker, HomeActivity::class.java, 30_000), BaseFragmentSlidingActivity::class.java)
            assertEquals(home.id, Savant.control.homeID)
            // The sliding activity's intent carries a Screen parcelable under SCREEN_KEY, whose
            // fragment class must be the energy tab host.
            assertEquals(EnergyTabHostFragment::class.java, energy.intent.getParcelableExtra<Screen>(Screen.SCREEN_KEY)!!.fragment)
            // Waits until some text is visible, so the capture is not of an empty window.
            assertTrue(Screens.waitFor { Screens.visibleTexts(energy.window.decorView).isNotEmpty() })
            Screens.capture(energy, "notification-energy")
        } finally {
            controller.close()
            cloud.stop()
        }
    }

    @Test
    fun dealerRequestButtonsReachDealerActionService() {
        // A "dealerAccessRequest" push with a "requestId" is expected to give a notification with
        // action buttons.
        push("type" to "dealerAccessRequest", "homeId" to "home-1", "message" to "Dealer asks for access",
            "requestId" to "req-7")

        val notification = shown.allNotifications.single()
        // The first action is taken as Allow; its saved intent must target DealerActionService
        // with the action "action_accept".
        val allow = shadowOf(notification.actions[0].actionIntent).savedIntent
        assertEquals(DealerActionService::class.java.name, allow.component!!.className)
        assertEquals("action_accept", allow.action)

        // The service is built with that intent and started with flags 0 and start id 1, as if the
        // button had been tapped.
        val service = Robolectric.buildService(DealerActionService::class.java, allow).create().startCommand(0, 1).get()
        // Answering the request removes the notification from the manager.
        assertTrue(shown.allNotifications.isEmpty())
        // The 10_000 limit gives the service time to stop itself after the answer.
        assertTrue("stops once answered", Screens.waitFor(10_000) { shadowOf(service).isStoppedBySelf })
    }
}
