/*
 * Holds the setup screen flags; every flag starts false except isSoundBarActive, which starts
 * true.
 */
package com.selrono.controlapp.settings.surroundsound.setup

import com.evrino.mvi.MviState

data class SurroundSetupViewState(
        val isDiscoveryInProgress: Boolean = false,
        val isAVServiceActive: Boolean = false,
        val isWisaConfigured: Boolean = false,
        val isSoundBarActive: Boolean = true
) : MviState
