/*
 * Header row that titles one zone group in the selector list.
 */
package com.selrono.controlapp.dev.daylight.scope

data class RoomScopeHeaderListItem(
    val title: String = ""
) : RoomScopeListItem()
