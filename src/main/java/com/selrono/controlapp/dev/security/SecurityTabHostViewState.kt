/*
 * Immutable tab host state, with hasSensors Uninitialized until the view model sets it.
 */
package com.selrono.controlapp.dev.security

import com.evrino.mvi.Async
import com.evrino.mvi.MviState
import com.evrino.mvi.Uninitialized

data class SecurityTabHostViewState(
        val hasSensors: Async<Boolean> = Uninitialized
) : MviState
