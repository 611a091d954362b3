/*
 * Immutable screen state: a list of strings, empty by default.
 */
package com.selrono.controlapp.dev.security.emergency

import com.evrino.mvi.MviState

data class SecurityEmergencyViewState(
    val viewStateData: List<String> = emptyList()
) : MviState
