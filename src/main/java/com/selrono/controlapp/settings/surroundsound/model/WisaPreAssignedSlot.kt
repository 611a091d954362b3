/*
 * Derives a pre-assigned slot from a string by substring match, checking values in declaration
 * order.
 */
package com.selrono.controlapp.settings.surroundsound.model

enum class WisaPreAssignedSlot(
    val type: String
) {
    LEFT("Left"),
    RIGHT("Right"),
    SUB("Sub"),
    CENTER("Center"),
    NONE("");

    companion object {
        fun fromString(type: String?): WisaPreAssignedSlot {
            if (type != null) {
                for (preAssignedSlot in values()) {
                    // The first contained name wins, so "LeftSub" yields LEFT; NONE's empty type
                    // is contained in every string, so unmatched non-null input also ends at NONE.
                    if (type.contains(preAssignedSlot.type)) return preAssignedSlot
                }
            }

            return NONE
        }
    }
}
