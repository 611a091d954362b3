/*
 * Holds the user picker's loading flag and its list of user items.
 */
package com.selrono.controlapp.discovery.user

import com.evrino.mvi.MviState

data class UserSelectorViewState(
        val loading: Boolean = true,
        val users: List<UserListItem> = emptyList()
) : MviState
