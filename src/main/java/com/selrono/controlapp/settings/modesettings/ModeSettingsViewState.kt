/*
 * Holds the rows to display, empty until the repository reports.
 */
package com.selrono.controlapp.settings.modesettings

import com.evrino.mvi.MviState

data class ModeSettingsViewState(
    val items: List<ModeSettingsItem> = emptyList()
) : MviState
