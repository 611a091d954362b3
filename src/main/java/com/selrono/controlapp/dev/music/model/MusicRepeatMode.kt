/*
 * Repeat modes that pair an integer key with the request string sent for them, cycled in
 * declaration order.
 */
package com.selrono.controlapp.dev.music.model

import com.selrono.controlapp.services.requests.AVRequests

enum class MusicRepeatMode(val key: Int, val request: String) {

    REPEAT_OFF(0, AVRequests.REPEAT_OFF.request),
    REPEAT_ON(1, AVRequests.REPEAT_ON.request),
    REPEAT_ONE(2, AVRequests.REPEAT_ONE.request);

    val nextMode: MusicRepeatMode
        get() {
            // REPEAT_ON (ordinal 1) steps to REPEAT_ONE; REPEAT_ONE's next index 3 is out of
            // range, so it wraps to REPEAT_OFF.
            return values().getOrElse(ordinal + 1) {
                REPEAT_OFF
            }
        }

    companion object {
        fun fromInt(key: Int?): MusicRepeatMode {
            values().forEach { mode ->
                if (key == mode.key) {
                    return mode
                }
            }
            // Null or unmatched keys, such as 3, fall back to REPEAT_OFF.
            return REPEAT_OFF
        }
    }
}
