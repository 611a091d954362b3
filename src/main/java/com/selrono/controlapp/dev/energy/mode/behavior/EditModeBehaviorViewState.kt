/*
 * Screen state: behavior rows to list, and whether loading is in progress.
 */
package com.selrono.controlapp.dev.energy.mode.behavior

import com.evrino.mvi.MviState

data class EditModeBehaviorViewState(
    val items: List<EnergyModeBehaviorListItem> = emptyList(),
    val loading: Boolean = true
) : MviState
