/*
 * Lists the four settings types that tag every SettingUpdateEvent.
 */
package com.selrono.control.events.settings

enum class SettingsType {
    LOCAL,
    USER,
    GLOBAL,
    APP
}
