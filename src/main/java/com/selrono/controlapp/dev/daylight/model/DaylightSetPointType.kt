/*
 * Names four set point types, each with a capitalized key such as "Morning" that fromString maps
 * back to a constant.
 */
package com.selrono.controlapp.dev.daylight.model

enum class DaylightSetPointType(val key: String) {
    MORNING("Morning"),
    DAY("Day"),
    EVENING("Evening"),
    NIGHT("Night");

    companion object {
        /**
         * The key must match exactly, so "morning", an unknown string or null returns null.
         */
        fun fromString(key: String?): DaylightSetPointType? {
            for (setPointType in values()) {
                if (key == setPointType.key) {
                    return setPointType
                }
            }
            return null
        }
    }
}
