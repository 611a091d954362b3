/*
 * Maps music repeat modes to integer keys and decodes integers back, defaulting to off.
 */
package com.selrono.control.events.states.media

enum class MusicRepeatMode(val key: Int) {
    REPEAT_OFF(0),
    REPEAT_ON(1),
    REPEAT_ONE(2);

    companion object {
        fun fromInt(integer: Int?): MusicRepeatMode {
            integer?.let { value ->
                values().forEach {
                    if (value == it.key) {
                        return it
                    }
                }
            }

            // Null or unmatched input, such as 5, falls through to here.
            return REPEAT_OFF
        }
    }
}
