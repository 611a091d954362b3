/*
 * Immutable screen state for interface locking, defaulting to unlocked, no passcode and a LOCAL
 * user.
 */
package com.selrono.controlapp.settings.interfacelock

import com.selrono.core.data.user.SavantUser
import com.evrino.mvi.MviState

data class InterfaceLockViewState(
    val isLocked: Boolean = false,
    val hasPasscode: Boolean = false,
    val userType: SavantUser.UserType = SavantUser.UserType.LOCAL
) : MviState
