/*
 * Builds the ongoing-call notification for a door-entry service. Its buttons send hangup and
 * speaker-toggle actions to EntryCallService, and tapping it opens LaunchActivity with a bundle
 * describing the service. The intents, bundle and title are all fixed at construction, so the
 * service alias and home id are captured once. buildNotification is called again with the current
 * start time and speakerphone state to refresh the notification.
 */
package com.selrono.controlapp.entry

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.launch.LaunchActivity
import com.selrono.core.data.service.Service

class EntryCallNotificationHelper(private val context: Context, service: Service) {

    /**
     * Both service intents use request code 0; they differ only in their action, which keeps the
     * two PendingIntents distinct.
     */
    private val hangupIntent = PendingIntent.getService(
        context,
        0,
        Intent(context, EntryCallService::class.java).apply {
            action = ACTION_HANGUP
        },
        0
    )

    private val speakerIntent = PendingIntent.getService(
        context,
        0,
        Intent(context, EntryCallService::class.java).apply {
            action = ACTION_TOGGLE_SPEAKER
        },
        0
    )

    /**
     * homeId is added only when the cloud reports a login.
     */
    private val navigationBundle = Bundle().apply {
        putString("type", "doorEntry")
        putString("service", service.getServiceString())
        putString("serviceAlias", service.alias)
        putBoolean("disable_animation", true)
        if (Savant.control.cloud.isLoggedIn()) {
            putString("homeId", Savant.control.currentHome?.homeID)
        }
    }

    /**
     * FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with this
     * bundle.
     */
    private val navigationIntent = PendingIntent.getActivity(
        context, 1,
        Intent(context, LaunchActivity::class.java).apply {
            putExtra("navigation_bundle_available", navigationBundle)
        },
        PendingIntent.FLAG_UPDATE_CURRENT
    )

    /**
     * Falls back to the generic entry string when the service has no alias.
     */
    private val contentTitle = service.alias ?: context.getString(R.string.entry)

    fun buildNotification(startTime: Long, isSpeakerphoneOn: Boolean): Notification {
        // The label names what the button will do: when the speaker is on, it shows the turn-off
        // text.
        val speakerDescription = if (isSpeakerphoneOn) R.string.entry_speaker_notification_off else R.string.entry_speaker_notification_on
        return baseBuilder()
            .apply {
                // Tablets get no speaker button; the hangup action from baseBuilder is present
                // either way.
                if (!Control.isTablet()) {
                    addAction(
                        R.drawable.ic_speaker_phone_black_24dp,
                        context.getString(speakerDescription),
                        speakerIntent
                    )
                }
                // A startTime of 0 means not connected, so no timer is shown and baseBuilder's
                // setShowWhen(false) stands. A value such as 1000000 starts a chronometer counting
                // from that moment.
                if (startTime > 0) {
                    setUsesChronometer(true)
                    setWhen(startTime)
                    setShowWhen(true)
                }
            }
            .build()
    }

    private fun baseBuilder(): NotificationCompat.Builder {
        // Ongoing, so the user cannot swipe it away. setOnlyAlertOnce keeps rebuilds, such as a
        // speaker change, from alerting again.
        return NotificationCompat.Builder(context, "active_call")
            .setContentTitle(contentTitle)
            .setContentText(context.getString(R.string.entry_ongoing_call))
            .setContentIntent(navigationIntent)
            .setSmallIcon(R.drawable.ic_stat_notification)
            .setColorized(true)
            .setColor(ContextCompat.getColor(context, R.color.color04shade01))
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setOngoing(true)
            .setShowWhen(false)
            .setOnlyAlertOnce(true)
            .addAction(R.drawable.ic_call_end, context.getString(R.string.entry_hangup_notification), hangupIntent)
    }

    companion object {
        /**
         * Set as Intent actions on the two service PendingIntents above.
         */
        const val ACTION_HANGUP = "action_hangup"
        const val ACTION_TOGGLE_SPEAKER = "toggle_speaker"
    }
}
