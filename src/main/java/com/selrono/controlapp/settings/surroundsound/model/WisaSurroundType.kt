/*
 * Names each speaker position with its string key, groups the left and right positions, and parses
 * keys back by exact, case-sensitive match.
 */
package com.selrono.controlapp.settings.surroundsound.model

enum class WisaSurroundType(
    val key: String
) {
    LEFT_SURROUND("LeftSurround"),
    RIGHT_SURROUND("RightSurround"),
    SUB("Sub"),
    LEFT_FRONT("LeftFront"),
    RIGHT_FRONT("RightFront"),
    LEFT_REAR("LeftRear"),
    RIGHT_REAR("RightRear"),
    CENTER("Center"),
    NONE("None");

    /**
     * CENTER, SUB and NONE are neither left nor right, so isLeft and isRight are both false for
     * them.
     */
    val isLeft: Boolean
        get() = (this == LEFT_SURROUND || this == LEFT_REAR || this == LEFT_FRONT)

    val isRight: Boolean
        get() = (this == RIGHT_SURROUND || this == RIGHT_REAR || this == RIGHT_FRONT)

    companion object {
        fun fromString(key: String?): WisaSurroundType {
            if (key != null) {
                for (type in values()) {
                    if (key == type.key) return type
                }
            }

            // Null or unknown keys, such as "leftsurround" in lowercase, return NONE.
            return NONE
        }
    }
}
