/*
 * Screen state: the selectable services, a loading flag that stays true until the first list
 * arrives, and how many are selected.
 */
package com.selrono.controlapp.settings.equalizer.services

import com.selrono.controlapp.settings.equalizer.model.EqualizerRoomServiceToPreset
import com.evrino.mvi.MviState
import com.evrino.mvi.views.SelectableListItem

data class EQRoomServiceState(
    val zoneToServiceList: List<SelectableListItem<EqualizerRoomServiceToPreset>> = listOf(),
    val loading: Boolean = true,
    val selectionCount : Int = 0
): MviState
