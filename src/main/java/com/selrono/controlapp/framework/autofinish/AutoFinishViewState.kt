package com.selrono.controlapp.framework.autofinish

import com.evrino.mvi.MviState

/**
 * The keys the activity listens for, and whether finishing is enabled at all.
 */
data class AutoFinishViewState(
    val keys: Set<AutoFinishKey> = emptySet(),
    val enabled: Boolean = true
) : MviState
