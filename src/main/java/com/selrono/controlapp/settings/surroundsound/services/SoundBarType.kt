/*
 * Maps a sound bar key string to its enum constant, falling back to MARLEY for null or unmatched
 * keys.
 */
package com.selrono.controlapp.settings.surroundsound.services

enum class SoundBarType(val key: String) {
    MARLEY("Marley"),
    COSTELLO("Costello");

    companion object {
        fun fromString(key: String?): SoundBarType {
            values().forEach {
                if (key == it.key) {
                    return it
                }
            }

            return MARLEY
        }
    }
}
