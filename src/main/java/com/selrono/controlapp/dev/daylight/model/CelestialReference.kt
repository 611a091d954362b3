/*
 * Enumerates four celestial reference points, each with a lowercase key string that fromString
 * matches to turn text back into a constant.
 */
package com.selrono.controlapp.dev.daylight.model

enum class CelestialReference(val key: String) {
    DAWN("dawn"),
    SUNRISE("sunrise"),
    SUNSET("sunset"),
    DUSK("dusk");

    companion object {
        /**
         * The match is exact and case-sensitive, so a null or unknown key returns null.
         */
        fun fromString(key: String?): CelestialReference? {
            for (reference in values()) {
                if (key == reference.key) {
                    return reference
                }
            }
            return null
        }
    }
}
