package com.selrono.controlapp.discovery.user

import com.selrono.core.data.user.SavantUser

/**
 * Domain object used to represent a single user list item.
 */
data class UserListItem(
    val savantUser: SavantUser,
    val fullName: String = "",
    val userType: SavantUser.UserType = SavantUser.UserType.LOCAL,
    val showLock: Boolean = false,
    val isLoading: Boolean = false
)
