package com.selrono.controlapp.home.settings

import com.selrono.core.data.user.SavantUser
import com.evrino.mvi.MviState

/**
 * Header and rows of the home settings panel. The rows are empty until HomeSettingsViewModel has
 * built them.
 */
data class HomeSettingsViewState(
    val homeName: String = "",
    val currentUser: SavantUser = SavantUser(),
    val userFirstName: String = "",
    val isUserAdmin: Boolean = false,
    val isDemoMode: Boolean = false,
    val interfaceLocked: Boolean = false,
    val items: List<HomeSettingsSimpleListItem> = emptyList()
) : MviState
