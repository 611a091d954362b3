/*
 * Holds daylight availability, the room switch state and the count of active rooms.
 */
package com.selrono.controlapp.dev.daylight.status

import com.evrino.mvi.MviState

data class DaylightStatusViewState(
        val hasDaylight: Boolean = false,
        val roomToggleStatus: Boolean = false,
        val activeRooms: Int = 0
) : MviState
