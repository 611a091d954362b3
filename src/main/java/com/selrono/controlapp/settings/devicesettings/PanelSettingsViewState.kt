/*
 * Holds the ordered settings rows; the list stays empty until the view model's init fills it.
 */
package com.selrono.controlapp.settings.devicesettings

import com.selrono.controlapp.home.settings.HomeSettingsSimpleListItem
import com.evrino.mvi.MviState

data class PanelSettingsViewState(
    val items: List<HomeSettingsSimpleListItem> = emptyList()
) : MviState
