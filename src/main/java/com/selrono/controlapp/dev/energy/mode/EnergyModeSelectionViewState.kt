/*
 * Loading stays true until the first list arrives.
 */
package com.selrono.controlapp.dev.energy.mode

import com.evrino.mvi.MviState

data class EnergyModeSelectionViewState(
    val items: List<EnergyModeListItem> = listOf(),
    val loading: Boolean = true
) : MviState
