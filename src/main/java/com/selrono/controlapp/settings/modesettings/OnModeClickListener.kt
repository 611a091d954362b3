/*
 * Lets the adapter report a tapped row to its host.
 */
package com.selrono.controlapp.settings.modesettings

interface OnModeClickListener {
    fun onModeClicked(item: ModeSettingsItem)
}
