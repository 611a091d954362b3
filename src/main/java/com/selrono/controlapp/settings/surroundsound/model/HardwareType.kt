/*
 * Maps a hardware key string to a speaker hardware kind by exact, case-sensitive match, falling
 * back to SURROUND.
 */
package com.selrono.controlapp.settings.surroundsound.model

enum class HardwareType(
    val key: String
) {
    SURROUND("Single Surround"),
    SUB("Subwoofer");

    companion object {
        fun fromString(key: String?): HardwareType {
            if (key != null) {
                for (type in values()) {
                    if (key == type.key) return type
                }
            }

            // Null or unmatched keys, such as "subwoofer", yield SURROUND.
            return SURROUND
        }
    }
}
