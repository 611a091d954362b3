/*
 * Picks an icon variant from the ending of an icon key and falls back to DEFAULT.
 */
package com.selrono.controlapp.dev.music.model

enum class MusicIconType(val suffix: String) {
    SERVICE_FULL_WHITE("_full_white"),
    SERVICE_WHITE("_white"),
    SERVICE_FULL("_full"),
    DEFAULT("");

    companion object {
        fun fromString(key: String?): MusicIconType {
            if (key == null) {
                return DEFAULT
            }
            // Order matters because "a_full_white" also ends with "_white", so the longer suffixes
            // come first. DEFAULT's empty suffix matches any key that is left.
            for (iconType in values()) {
                if (key.endsWith(iconType.suffix)) {
                    return iconType
                }
            }
            return DEFAULT
        }
    }
}
