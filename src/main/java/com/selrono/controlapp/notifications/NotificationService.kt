/*
 * Turns Firebase push messages into Android notifications. Each message's data is copied into a
 * Bundle and parsed into a Notification record; the record's type then picks one of three posting
 * paths: a doorbell-style ring, a normal service card plus a group summary, or a dealer request
 * with action buttons. Ids and grouping come from the app settings store. It holds a rolling
 * global id counter, per-key ids that are reused so that a newer notification replaces an older
 * one, and per-group JSON arrays of past bundles used to build summaries. The group id and id key
 * are written back into the Bundle before it is attached to any intent.
 */
package com.selrono.controlapp.notifications

import android.app.PendingIntent
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.selrono.Savant
import com.selrono.control.utility.JSONLoader
import com.selrono.controlapp.R
import com.selrono.controlapp.entry.EntryStateAudioHelper
import com.selrono.controlapp.launch.LaunchActivity
import com.selrono.controlapp.settings.user.DealerActionService
import com.selrono.core.data.service.Service

import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Handles both incoming messages and token refreshes; it keeps no fields of its own, so all
 * persistent state goes through the settings store.
 */
class NotificationService : FirebaseMessagingService() {

    companion object {
        private val TAG = NotificationService::class.java.simpleName
        /**
         * Bundle key under which createNotification stores the id key string, which is null for
         * types that get a fresh id each time.
         */
        const val NOTIFICATION_ID_KEY = "notificationIdKey"
        /**
         * Settings key of the global id counter, and also the suffix of every per-key id entry
         * built in getNotificationIdKey.
         */
        const val LAST_NOTIFICATION_ID_KEY = "lastNotificationId"
        const val NOTIFICATION_GROUP_ID = "groupId"
        /**
         * Suffix that turns a group id into the settings key of that group's stored bundles, e.g.
         * group "1234.entry" is stored under "1234.entry.groupNotifications".
         */
        const val GROUP_NOTIFICATIONS = "groupNotifications"
    }

    /**
     * Read through a getter, so each use fetches the current appSettings object rather than one
     * captured at construction.
     */
    private val settings
        get() = Savant.settings.appSettings

    /**
     * Parsed form of one push message. id is the value passed to notify, so two records with the
     * same id show as one card. groupId is null for dealer types, and service is null when the
     * message has no "service" entry.
     */
    data class Notification(
        val id: Int,
        val message: String,
        val type: NotificationType,
        val systemName: String?,
        val state: String?,
        val homeId: String,
        val service: Service?,
        val title: String,
        val groupId: String?
    )

    override fun onMessageReceived(message: RemoteMessage) {
        // Copy the message data into a bundle
        val bundle = Bundle()
        /**
         * Every data value is a string, so readers below can use "as? String" and get null only
         * for absent keys.
         */
        message.data.entries.forEach { bundle.putString(it.key, it.value) }
        // Process data
        sendNotification(bundle)
        Log.d(TAG, "Processing notification data ${message.data}")
    }

    /**
     * The token is only logged here; registering it again is left to the package's
     * NotificationManager singleton.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Firebase messaging token updated: $token")
        NotificationManager.getInstance().setup()
    }

    /**
     * A message without a known type or a homeId yields null from createNotification and is
     * dropped without posting anything.
     */
    private fun sendNotification(bundle: Bundle) {
        val notification = createNotification(bundle)

        notification?.let {
            when (it.type) {
                NotificationType.ENTERTAINMENT,
                NotificationType.LIGHTING,
                NotificationType.TEMPERATURE,
                NotificationType.HUMIDITY,
                NotificationType.GARAGE_DOOR,
                NotificationType.ENTRY,
                NotificationType.CAMERAS,
                NotificationType.ENERGY,
                NotificationType.DOOR_LOCK -> handleServiceNotification(it, bundle)
                NotificationType.DEALER_CLAIM,
                NotificationType.DEALER_ACCESS -> showDealerNotification(it, bundle)
                else -> { }
            }
        }
    }

    /**
     * Besides building the record, this writes the group id and id key into the caller's bundle,
     * so every intent built later from that bundle carries them. A missing message becomes an
     * empty string rather than causing a rejection.
     */
    private fun createNotification(bundle: Bundle) : Notification? {
        val message = bundle.get("message") as? String ?: ""
        val type = NotificationType.fromString(bundle.get("type") as? String)
        val systemName = bundle.get("homeName") as? String
        val state = bundle.get("state") as? String
        val homeId = bundle.get("homeId") as? String
        val service = getService(bundle)

        // Returning here, before getNotificationId runs, means rejected messages never advance the
        // stored id counter.
        if (type == null || homeId == null) {
            return null
        }

        val title = getTitle(type)
        val groupId = getGroupId(type, homeId)

        // Dealer types store a null group id here.
        bundle.putString(NOTIFICATION_GROUP_ID, groupId)
        val idKey = getNotificationIdKey(type, homeId, state, service)
        bundle.putString(NOTIFICATION_ID_KEY, idKey)

        // Resolving the id reads and may update settings, so this must stay after the early return
        // above.
        val id = getNotificationId(idKey)

        return Notification(
            id = id,
            message = message,
            type = type,
            systemName = systemName,
            state = state,
            homeId = homeId,
            service = service,
            title = title,
            groupId = groupId
        )
    }

    /**
     * An alias without a service id is ignored here; showEntryRingNotification reads
     * "serviceAlias" directly from the bundle as a fallback.
     */
    private fun getService(bundle: Bundle): Service? {
        val serviceId = bundle.get("service") as? String
        val serviceAlias = bundle.get("serviceAlias") as? String

        return serviceId?.let {
            Service(serviceId).apply {
                alias = serviceAlias
            }
        }
    }

    /**
     * This when has no else, so every enum value needs a branch here, in getGroupId and in
     * getNotificationIdKey. Temperature and humidity share the climate title.
     */
    private fun getTitle(type: NotificationType): String {
        return when(type) {
            NotificationType.ENTERTAINMENT -> resources.getString(R.string.entertainment)
            NotificationType.LIGHTING -> resources.getString(R.string.lighting)
            NotificationType.TEMPERATURE, NotificationType.HUMIDITY -> resources.getString(R.string.climate)
            NotificationType.GARAGE_DOOR -> resources.getString(R.string.garage)
            NotificationType.DOOR_LOCK -> resources.getString(R.string.door_lock)
            NotificationType.ENTRY -> resources.getString(R.string.entry)
            NotificationType.CAMERAS -> resources.getString(R.string.cameras)
            NotificationType.ENERGY -> resources.getString(R.string.energy)
            NotificationType.DEALER_CLAIM -> resources.getString(R.string.dealer_claim_request)
            NotificationType.DEALER_ACCESS -> resources.getString(R.string.dealer_access_request)
        }
    }

    /**
     * A null result turns off both setGroup and the summary in showServiceGroupNotification.
     */
    private fun getGroupId(type: NotificationType, homeId: String): String? {
        return when(type) {
            /**
             * Ensure the notification will have a unique identifier for a single home and service
             * ex.
             * homeId="1234" | type="entry"
             * groupId -> "1234.entry"
             * */
            NotificationType.ENTERTAINMENT,
            NotificationType.LIGHTING,
            NotificationType.TEMPERATURE,
            NotificationType.HUMIDITY,
            NotificationType.GARAGE_DOOR,
            NotificationType.DOOR_LOCK,
            NotificationType.ENERGY,
            NotificationType.CAMERAS,
            NotificationType.ENTRY -> "$homeId.${type.key}"

            // Dealer notifications are not grouped
            NotificationType.DEALER_CLAIM,
            NotificationType.DEALER_ACCESS -> null
        }
    }

    /**
     * A non-null key makes getNotificationId reuse a stored id, so a new notification replaces the
     * previous one with that key; null gives a fresh id, so notifications stack.
     */
    private fun getNotificationIdKey(type: NotificationType, homeId: String, state: String?, service: Service?): String? {
        return when(type) {
            // No key: these notifications get a new id each time
            NotificationType.ENTERTAINMENT,
            NotificationType.LIGHTING,
            NotificationType.TEMPERATURE,
            NotificationType.HUMIDITY,
            NotificationType.GARAGE_DOOR,
            NotificationType.ENERGY,
            NotificationType.DOOR_LOCK -> null

            /**
             * Reuse one notification id per home and type
             * ex.
             * homeId="1234" | type="dealerClaim"
             * idKey -> "1234.dealerClaim.lastNotificationId"
             * */
            NotificationType.DEALER_CLAIM,
            NotificationType.DEALER_ACCESS -> "${homeId}.${type.key}.${LAST_NOTIFICATION_ID_KEY}"

            // If the ring message has no service, the template prints "null" for the component,
            // giving e.g. "1234.entry.null.lastNotificationId", which all such rings for that home
            // share.
            NotificationType.ENTRY -> {
                // Only entry ring notifications get a key
                if ("EntryRingTimeStamp" == state) {
                    "${homeId}.${type.key}.${service?.component}.${LAST_NOTIFICATION_ID_KEY}"
                } else {
                    // Entry events other than rings get fresh ids, like the other service types.
                    null
                }
            }

            // Reuse one notification id per home and camera component
            NotificationType.CAMERAS -> "${homeId}.${type.key}.${service?.component}.${LAST_NOTIFICATION_ID_KEY}"
        }
    }

    /**
     * Rings go only to the ring path and return early, so they never post a normal card or get
     * added to the group's stored list.
     */
    private fun handleServiceNotification(notification: Notification, bundle: Bundle) {

        val isEntryService = notification.type == NotificationType.ENTRY

        // handle entry notification
        if (isEntryService && "EntryRingTimeStamp" == notification.state) {
            showEntryRingNotification(bundle, notification)
            return
        }

        // Show basic service notification
        showServiceNotification(notification, bundle)

        // show group service notification
        showServiceGroupNotification(notification, bundle)

    }

    /**
     * Posts one card on the "service_updates_3" channel. Both taps and dismissals go to
     * NotificationActionReceiver with the full bundle; they differ only by the
     * "notification_launch" action.
     */
    private fun showServiceNotification(notification: Notification, bundle: Bundle) {
        val builder = setDefaultFeedback(
            NotificationCompat.Builder(this, "service_updates_3")
        )
        builder.apply {
            setSmallIcon(R.drawable.ic_stat_notification)
            color = ContextCompat.getColor(baseContext, R.color.logo_brand_background_pro)
            setAutoCancel(true)
            priority = NotificationCompat.PRIORITY_HIGH
            setContentTitle(notification.title)
            setStyle(NotificationCompat.BigTextStyle().run {
                setBigContentTitle(notification.title)
                bigText(notification.message)
            })
            setContentText(notification.message)
            // Cards with the same group id (home plus type) are bundled together under the summary
            // posted afterward.
            setGroup(notification.groupId)
            notification.systemName?.let { setSubText(it) }

            // Define an intent for dismissing the notification
            Intent(applicationContext, NotificationActionReceiver::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("navigation_bundle_available", bundle)
            }.also {
                // With flag 0, a PendingIntent matching an earlier one in intent and request code
                // would be returned with the old extras; a time-based request code keeps each
                // notification's bundle its own.
                val deleteIntent = PendingIntent.getBroadcast(
                    applicationContext,
                    System.currentTimeMillis().toInt(),
                    it,
                    0
                )
                setDeleteIntent(deleteIntent)
            }

            // Define an intent for opening the app
            Intent(applicationContext, NotificationActionReceiver::class.java).apply {
                action = "notification_launch"
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("navigation_bundle_available", bundle)
            }.also {
                setContentIntent(
                    PendingIntent.getBroadcast(
                        applicationContext,
                        System.currentTimeMillis().toInt(),
                        it,
                        0
                    )
                )
            }
        }

        // Reusing an id replaces the visible card; fresh ids add a new one.
        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.notify(
            notification.id,
            builder.build()
        )

    }

    /**
     * Appends this message's bundle to the group's stored list, then posts a summary once the list
     * holds at least two entries; nothing in this file removes entries from the list.
     */
    private fun showServiceGroupNotification(notification: Notification, bundle: Bundle) {
        // Only grouped notifications get a summary
        if (notification.groupId == null ) return

        // The cast expects the stored value to be a JSONArray or absent; absent starts a new empty
        // list.
        var data: JSONArray? = settings[notification.groupId + "." + GROUP_NOTIFICATIONS] as JSONArray?
        if (data == null) {
            data = JSONArray()
        }
        data.put(JSONLoader.BundleToJSONObject(bundle))
        settings.put(notification.groupId + "." + GROUP_NOTIFICATIONS, data, false)
        val length = data.length()

        // Example: the first lighting message for home "1234" stores one entry and posts no
        // summary; the second makes length 2 and posts a summary listing both messages.
        if (length > 1) {
            NotificationCompat.InboxStyle().run style@{
                // The string resource gets the count and the lowercased title, e.g. (3,
                // "lighting") for three lighting messages.
                setBigContentTitle(resources.getString(R.string.notifications_new_messages, length, notification.title.toLowerCase(
                    Locale.getDefault())))
                setSummaryText(notification.systemName ?: notification.title)
                // Stored entries without a "message" field throw JSONException and are skipped, so
                // the summary can show fewer lines than the count in its title.
                for (i in 0 until length) {
                    try {
                        addLine((data.get(i) as JSONObject).getString("message"))
                    } catch (e: JSONException) {
                        // Ignore format error.
                    }
                }

                // Inside run, this is the InboxStyle, hence the style label for setStyle and the
                // explicit service reference for the builder's context.
                val builder = setDefaultFeedback(
                    NotificationCompat.Builder(this@NotificationService, "service_updates_3")
                ).apply {
                    setSmallIcon(R.drawable.ic_stat_notification)
                    color = ContextCompat.getColor(baseContext, R.color.logo_brand_background_pro)
                    setAutoCancel(true)
                    priority = NotificationCompat.PRIORITY_HIGH
                    setContentTitle(resources.getString(R.string.notifications_new_messages, length, notification.title.toLowerCase(
                        Locale.getDefault())))
                    setContentText(notification.systemName ?: notification.title)
                    setStyle(this@style)
                    setGroup(notification.groupId)
                    setGroupSummary(true)
                }.also { summaryBuilder ->
                    bundle.remove("room")
                    bundle.remove("zone")
                    // Define an intent for the notification
                    Intent(applicationContext, NotificationActionReceiver::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        putExtra("navigation_bundle_available", bundle)
                    }.also {
                        val pendingIntent = PendingIntent.getBroadcast(
                            applicationContext,
                            System.currentTimeMillis().toInt(),
                            it,
                            0
                        )
                        summaryBuilder.setDeleteIntent(pendingIntent)
                    }

                    // Define an intent for opening the app
                    Intent(applicationContext, NotificationActionReceiver::class.java).apply {
                        action = "notification_launch"
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        putExtra("navigation_bundle_available", bundle)
                    }.also {
                        val pendingIntent = PendingIntent.getBroadcast(
                            applicationContext,
                            System.currentTimeMillis().toInt(),
                            it,
                            0
                        )
                        summaryBuilder.setContentIntent(pendingIntent)
                    }
                }

                val notificationManager = NotificationManagerCompat.from(this@NotificationService)
                // The summary id is stored under the bare group id, so each new summary for a
                // group replaces the previous one. Example: the first summary for "1234.entry"
                // takes the next global id, and later ones reuse it.
                notificationManager.notify(
                    getNextNotificationIdForKey(notification.groupId),
                    builder.build()
                )
            }
        }
    }

    /**
     * Posts an ungrouped card with two buttons. Access requests show allow/deny and claim requests
     * show accept/decline. Both buttons start DealerActionService and carry the bundle and the
     * notification id.
     */
    private fun showDealerNotification(notification: Notification, bundle: Bundle) {
        // show buttons
        val acceptId = if (notification.type == NotificationType.DEALER_ACCESS) {
            R.string.allow
        } else {
            R.string.accept
        }
        val declineId = if (notification.type == NotificationType.DEALER_ACCESS) {
            R.string.deny
        } else {
            R.string.decline
        }

        val serviceIntent = Intent(this, DealerActionService::class.java).apply {
            putExtra("navigation_bundle_available", bundle)
            putExtra("notification_id", notification.id)
        }

        // Copying the base intent keeps its extras; the differing action keeps the two
        // PendingIntents distinct even though they share the request code.
        val acceptIntent = Intent(serviceIntent).apply {
            action = "action_accept"
        }
        // The request code is the notification id, which is reused per home and type for dealer
        // messages; FLAG_UPDATE_CURRENT swaps in the newest bundle instead of keeping the earlier
        // one.
        val acceptAction = PendingIntent.getService(this, notification.id, acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val declineIntent = Intent(serviceIntent).apply {
            action = "action_decline"
        }
        val declineAction = PendingIntent.getService(this, notification.id, declineIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val builder = setDefaultFeedback(
            NotificationCompat.Builder(this, "service_updates_3")
        ).apply {
            setContentTitle(notification.title)
            setContentText(notification.message)
            setContentIntent(getContentIntent(bundle, notification.id))
            setSmallIcon(R.drawable.ic_stat_notification)
            setAutoCancel(true)
            // Because dealer ids repeat, a new request for the same home updates the existing card
            // without sounding again.
            setOnlyAlertOnce(true)
            priority = NotificationCompat.PRIORITY_HIGH

            val bigText = NotificationCompat.BigTextStyle().bigText(notification.message).also {
                it.setBigContentTitle(notification.title)
            }
            setStyle(bigText)
            addAction(0, getString(acceptId), acceptAction)
            addAction(0, getString(declineId), declineAction)
            notification.systemName?.let { setSubText(it) }
        }

        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.notify(
            notification.id,
            builder.build()
        )
    }

    /**
     * Posts a high-priority ring card on the "incoming_call_2" channel. It has no group or
     * summary, and its id is shared per home and component, so a new ring replaces the last one.
     */
    private fun showEntryRingNotification(bundle: Bundle, notification: Notification) {
        val displayName = notification.service?.alias ?: bundle.getString("serviceAlias")
        // An empty alias falls back to the generic entry label, just as a missing one does.
        val title = if (displayName.isNullOrEmpty()) {
            getString(R.string.entry)
        } else {
            displayName
        }

        var ringtoneUri: Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
        // A chime name not found in SOUND_IDS leaves the default alarm sound in place.
        val customChimeName: String = bundle.getString("chime", "Doorbell-1")
        val soundId = EntryStateAudioHelper.SOUND_IDS[customChimeName]
        if (null != soundId) {
            // Applies the same raw resource used in media player.
            ringtoneUri = Uri.parse("android.resource://" + applicationContext.packageName + "/" + soundId)
        }

        // setDefaultFeedback runs first, so the setSound and setVibrate calls below override its
        // defaults for rings.
        val builder = setDefaultFeedback(
            NotificationCompat.Builder(this, "incoming_call_2")
        ).apply {

            setContentTitle(getString(R.string.incoming_call))
            setContentText(getString(R.string.incoming_call_from, title))
            setContentIntent(getContentIntent(bundle, notification.id))
            setSmallIcon(R.drawable.ic_stat_notification)
            setColorized(true)
            color = ContextCompat.getColor(this@NotificationService, R.color.color04shade01)

            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            priority = NotificationCompat.PRIORITY_MAX
            setOngoing(false)
            setAutoCancel(true)
            setWhen(0)
            setOnlyAlertOnce(false)
            setSound(ringtoneUri)
            // Starts at once and gives three 250 ms pulses with 250 ms gaps, one more pulse than
            // the default pattern.
            setVibrate(longArrayOf(0, 250, 250, 250, 250, 250))

            notification.systemName?.let { setSubText(it) }
        }

        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.notify(
            notification.id,
            builder.build()
        )
    }

    /**
     * The request code is the notification id. FLAG_CANCEL_CURRENT cancels any earlier
     * PendingIntent with that code, so a replaced card's successor never opens with a stale
     * bundle.
     */
    private fun getContentIntent(bundle: Bundle, notificationId: Int): PendingIntent {
        val intent = Intent(this, LaunchActivity::class.java).apply {
            putExtra("navigation_bundle_available", bundle)
        }
        return PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    /**
     * Sets a light that is on for 1000 ms and off for 2000 ms, plus the default sound and
     * vibration. It returns the same builder so callers can keep chaining.
     */
    private fun setDefaultFeedback(builder: NotificationCompat.Builder) = builder.apply {
        setLights(ContextCompat.getColor(baseContext, R.color.color04shade01), 1000, 2000)
        setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
        setVibrate(longArrayOf(0, 250, 250, 250))
    }

    /**
     * Synchronized so that concurrent read-increment-write cycles on this instance cannot hand out
     * the same id.
     */
    @Synchronized
    private fun getNextNotificationId() : Int {
        // An unset counter starts at 10000, so the first id issued is 10001.
        val lastNotificationId = settings[LAST_NOTIFICATION_ID_KEY] as Int? ?: 10000
        // The stored value never exceeds Int.MAX_VALUE - 1, so adding one cannot overflow; the
        // modulo then wraps that maximum back to 0.
        val next = (lastNotificationId + 1) % Int.MAX_VALUE
        settings.put(LAST_NOTIFICATION_ID_KEY, next)
        return next
    }

    /**
     * Keyed notifications get a stable id per key; unkeyed ones advance the global counter.
     */
    private fun getNotificationId(key: String?): Int {
        return key?.let {
            getNextNotificationIdForKey(it)
        } ?: getNextNotificationId()
    }


    /**
     * Gives each key one id for good. The first call takes a fresh global id and stores it, and
     * later calls return that same id. Example: with the counter at 10005, an unset camera key
     * gets 10006, and every later camera message with that key reuses 10006. The nested call to
     * getNextNotificationId locks the same monitor again, which the JVM allows.
     */
    @Synchronized
    private fun getNextNotificationIdForKey(key: String) : Int {
        // A stored 0 is treated the same as no entry.
        var lastNotificationId = settings[key] as Int? ?: 0
        if (lastNotificationId == 0) {
            // No id stored for this key yet
            lastNotificationId = getNextNotificationId()
            settings.put(key, lastNotificationId)
        }
        return lastNotificationId
    }

}
