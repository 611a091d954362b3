/*
 * Holds the selector's header and room rows, empty by default.
 */
package com.selrono.controlapp.dev.daylight.scope

import com.evrino.mvi.MviState

data class LightingScopeViewState(
    val items: List<RoomScopeListItem> = listOf()
) : MviState
