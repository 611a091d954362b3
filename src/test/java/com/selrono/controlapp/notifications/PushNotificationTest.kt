package com.selrono.controlapp.notifications

import android.app.Application
import android.app.Notification
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.selrono.controlapp.launch.LaunchActivity
import com.selrono.controlapp.settings.user.DealerActionService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.selrono.controlapp.Screens

/** Job 81: a push message becomes a notification; tapping it or its buttons reaches the app. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val shown get() = shadowOf(app.getSystemService(android.app.NotificationManager::class.java))

    private fun push(vararg data: Pair<String, String>) =
        Robolectric.buildService(NotificationService::class.java).create().get()
            .onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))

    @Test
    fun pushShowsNotificationAndTapOpensLaunchWithItsBundle() {
        push("type" to "lighting", "homeId" to "home-1", "homeName" to "Beach House",
            "message" to "Kitchen lights turned on", "room" to "Kitchen")

        val notification = shown.allNotifications.single()
        assertEquals(NotificationChannels.CHANNEL_ID_SERVICE_UPDATES, notification.channelId)
        assertEquals("Kitchen lights turned on", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        NotificationActionReceiver().onReceive(app, shadowOf(notification.contentIntent).savedIntent)
        val launch = shadowOf(app).nextStartedActivity
        assertEquals(LaunchActivity::class.java.name, launch.component!!.className)
        assertEquals("Kitchen", launch.getBundleExtra("navigation_bundle_available")!!.getString("room"))
    }

    @Test
    fun dealerRequestButtonsReachDealerActionService() {
        push("type" to "dealerAccessRequest", "homeId" to "home-1", "message" to "Dealer asks for access",
            "requestId" to "req-7")

        val notification = shown.allNotifications.single()
        val allow = shadowOf(notification.actions[0].actionIntent).savedIntent
        assertEquals(DealerActionService::class.java.name, allow.component!!.className)
        assertEquals("action_accept", allow.action)

        val service = Robolectric.buildService(DealerActionService::class.java, allow).create().startCommand(0, 1).get()
        assertTrue(shown.allNotifications.isEmpty())
        assertTrue("stops once answered", Screens.waitFor(10_000) { shadowOf(service).isStoppedBySelf })
    }
}
