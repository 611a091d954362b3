/*
 * Screen state for the lighting tab host: two plain flags and three asynchronously loaded flags
 * for loads, scenes and rooms.
 */
package com.selrono.controlapp.dev.lighting.tabhost

import com.evrino.mvi.Async
import com.evrino.mvi.MviState
import com.evrino.mvi.Uninitialized

/**
 * The Boolean flags default to false and the Async flags start Uninitialized until a result is
 * set.
 */
data class LightingTabHostViewState(
   val hasDaylight: Boolean = false,
   val roomToggleStatus: Boolean = false,
   val hasLoads: Async<Boolean> = Uninitialized,
   val hasScenes: Async<Boolean> = Uninitialized,
   val hasRooms: Async<Boolean> = Uninitialized
) : MviState
