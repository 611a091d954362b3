/*
 * Receives user row taps; the fragment implements it and hands itself to its adapter.
 */
package com.selrono.controlapp.discovery.user

interface UserSelectorListener {
    fun onUserClicked(userListItem: UserListItem)
}
