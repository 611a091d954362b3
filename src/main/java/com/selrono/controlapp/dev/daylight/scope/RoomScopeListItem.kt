/*
 * Sealed base for the selector's row types: group headers and room rows.
 */
package com.selrono.controlapp.dev.daylight.scope

sealed class RoomScopeListItem
