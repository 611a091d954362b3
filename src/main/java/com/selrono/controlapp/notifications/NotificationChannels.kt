/*
 * Registers the app's three notification channels on Android O and later; below O it does nothing.
 * It first deletes earlier channel IDs, then builds an alert channel for service updates and one
 * for incoming door calls, each with sound, vibration and lights. It also builds a quiet channel
 * for active calls. Notifications must be posted with one of these ID constants to use the
 * matching settings.
 */
package com.selrono.controlapp.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.content.ContextCompat

import com.selrono.controlapp.R

object NotificationChannels {

    const val CHANNEL_ID_SERVICE_UPDATES = "service_updates_3"
    const val CHANNEL_ID_INCOMING_CALL = "incoming_call_2"
    const val CHANNEL_ID_ACTIVE_CALL = "active_call"

    @JvmStatic
    fun initializeChannels(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // getSystemService(Class) needs API 23, which the O check already guarantees.
            val notificationManager = context.getSystemService(NotificationManager::class.java)

            // Delete all old channels
            notificationManager.deleteNotificationChannel("service_updates")
            notificationManager.deleteNotificationChannel("service_updates_2")
            notificationManager.deleteNotificationChannel("incoming_call")

            // Shared by both channels that play a sound, so the system treats the sound as a
            // notification rather than media.
            val audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build()

            // Create the channels
            val serviceUpdates = NotificationChannel(CHANNEL_ID_SERVICE_UPDATES,
                    context.getString(R.string.notification_channel_service_updates), NotificationManager.IMPORTANCE_HIGH).apply {
                enableVibration(true)
                // Vibration patterns alternate off and on durations in milliseconds: start at
                // once, buzz 250, pause 250, buzz 250.
                vibrationPattern = longArrayOf(0, 250, 250, 250)
                enableLights(true)
                lightColor = ContextCompat.getColor(context, R.color.color04shade01)
                setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes)
            }

            val screenCallChannel = NotificationChannel(CHANNEL_ID_INCOMING_CALL,
                    context.getString(R.string.notification_channel_incoming_door_call), NotificationManager.IMPORTANCE_HIGH).apply {
                enableVibration(true)
                // Same pattern with a third 250 ms buzz.
                vibrationPattern = longArrayOf(0, 250, 250, 250, 250, 250)
                enableLights(true)
                lightColor = ContextCompat.getColor(context, R.color.color04shade01)
                setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.packageName + "/" + R.raw.door_knock), audioAttributes)
            }

            // IMPORTANCE_LOW makes no sound and shows no heads-up, and no vibration or lights are
            // set here.
            val activeCallChannel = NotificationChannel(CHANNEL_ID_ACTIVE_CALL,
                    context.getString(R.string.notification_channel_active_door_call), NotificationManager.IMPORTANCE_LOW)

            // Add the channels to the NotificationManager.
            notificationManager.createNotificationChannel(serviceUpdates)
            notificationManager.createNotificationChannel(screenCallChannel)
            notificationManager.createNotificationChannel(activeCallChannel)
        }
    }
}
