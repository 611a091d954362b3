/*
 * Handles notification broadcasts that carry a "navigation_bundle_available" bundle. For the
 * LAUNCH action it opens LaunchActivity in a fresh task and hands the bundle on. For any action
 * with the bundle, it then deletes that notification's saved entries from the app settings.
 */
package com.selrono.controlapp.notifications

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.selrono.Savant
import com.selrono.controlapp.launch.LaunchActivity
import com.selrono.core.settings.SettingsManager

class NotificationActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Intents without extras or without the bundle are ignored, and nothing is removed.
        val extras = intent?.extras ?: return
        val bundle: Bundle = extras.getBundle("navigation_bundle_available") ?: return

        if (intent.action == LAUNCH) {
            val activityIntent = Intent(context, LaunchActivity::class.java).apply {
                putExtra("navigation_bundle_available", bundle)
                // NEW_TASK is needed to start an activity from a receiver's context, and
                // CLEAR_TASK drops whatever task the app already had.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            context?.startActivity(activityIntent)
        }

        Savant.settings.appSettings.run { removeSavedNotification(this, bundle) }
    }

    /**
     * Removes "<groupId>.groupNotifications", so "g1" becomes "g1.groupNotifications", and also
     * the key held in notificationIdKey. Each id that is missing is skipped, and null settings do
     * nothing.
     */
    private fun removeSavedNotification(settings: SettingsManager.AppSettings?, bundle: Bundle?) {
        settings?.run {
            val groupId = bundle?.getString("groupId")
            val notificationId = bundle?.getString("notificationIdKey")
            groupId?.let { remove("$it.groupNotifications") }
            notificationId?.let { remove(it) }
        }
    }

    companion object {
        const val LAUNCH = "notification_launch"
    }
}
