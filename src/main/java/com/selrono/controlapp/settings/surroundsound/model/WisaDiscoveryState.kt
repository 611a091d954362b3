/*
 * Maps an integer discovery state to an enum value by exact match on its number, defaulting to
 * IDLE.
 */
package com.selrono.controlapp.settings.surroundsound.model

enum class WisaDiscoveryState(val state: Int) {
    IDLE(0),
    SEARCHING(1),
    FINISHED(2);

    companion object {
        fun fromInt(state: Int?): WisaDiscoveryState {
            if (state != null) {
                for (e in values()) {
                    if (state == e.state) return e
                }
            }

            // Null or unknown numbers, e.g. 5, end here.
            return IDLE
        }
    }
}
