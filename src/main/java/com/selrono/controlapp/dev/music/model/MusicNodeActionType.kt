/*
 * Looks up a music node action type from its string key by scanning every constant in declaration
 * order, returning the first whose key matches exactly.
 */
package com.selrono.controlapp.dev.music.model

/**
 * Music node action types, looked up by their string key
 */
enum class MusicNodeActionType(val key: String) {
    BROWSE("browsable"), POPUP("popup"), SUBMENU("submenu"), ACTION("action"), OPEN_SPOTIFY("openSpotify"), LOGIN("login"), SEND_FIELDS("sendFields"),
    OAUTH("oauth"), POP_BACK("popback"), POP_TO_ROOT("popToRoot"), NAVIGATE_TO("navigateTo"), CLIPBOARD("clipboard"), WEB("web"), SEND_FIELDS_POP_BACK("sendFieldsPopback"),
    UNKNOWN("unknown");

    companion object {
        fun fromString(key: String?): MusicNodeActionType {
            MusicNodeActionType.values().forEach { type ->
                if (key == type.key) {
                    return type
                }
            }
            // Null keys, unmatched keys and keys that differ only in letter case all end here.
            return UNKNOWN
        }
    }
}
