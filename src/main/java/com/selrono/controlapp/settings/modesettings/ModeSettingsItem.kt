/*
 * Lists the rows the mode settings screen can show.
 */
package com.selrono.controlapp.settings.modesettings

enum class ModeSettingsItem {
    DAY_LIGHT
}
