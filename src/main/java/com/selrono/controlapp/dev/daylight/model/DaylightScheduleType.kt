/*
 * Lists two schedule types, each keyed by the string that fromString maps back to a constant;
 * AT_TIME's key is "normal", not its name.
 */
package com.selrono.controlapp.dev.daylight.model

enum class DaylightScheduleType(val key: String) {
    AT_TIME("normal"),
    CELESTIAL("celestial");

    companion object {
        /**
         * Scans in declaration order with an exact, case-sensitive match, so a null or unmatched
         * key returns null.
         */
        fun fromString(key: String?): DaylightScheduleType? {
            for (scheduleType in values()) {
                if (key == scheduleType.key) {
                    return scheduleType
                }
            }
            return null
        }
    }
}
