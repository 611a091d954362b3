/*
 * Holds the arm screen state: a list of strings, empty by default.
 */
package com.selrono.controlapp.dev.security.arm

import com.evrino.mvi.MviState

data class SecurityArmViewState(val viewStateData: List<String> = emptyList()) : MviState
