/*
 * Notification categories, each tied to a string key that can differ from its name, such as
 * "garage" for GARAGE_DOOR.
 */
package com.selrono.controlapp.notifications

enum class NotificationType(val key: String) {
    ENTERTAINMENT("entertainment"),
    LIGHTING("lighting"),
    TEMPERATURE("temperature"),
    HUMIDITY("humidity"),
    GARAGE_DOOR("garage"),
    DOOR_LOCK("doorLock"),
    ENTRY("doorEntry"),
    CAMERAS("securityCamera"),
    ENERGY("energy"),
    DEALER_CLAIM("dealerClaimRequest"),
    DEALER_ACCESS("dealerAccessRequest");

    companion object {
        @JvmStatic
        fun fromString(key: String?): NotificationType? {
            NotificationType.values().forEach {
                if (key == it.key) return it
            }
            return null
        }
    }
}
