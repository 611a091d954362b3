/*
 * Immutable MVI state carrying the wisaServices list, empty by default.
 */
package com.selrono.controlapp.settings.surroundsound.services

import com.evrino.mvi.MviState

data class SurroundSettingsServicesViewState(
    val wisaServices: List<WisaService> = emptyList()
) : MviState
