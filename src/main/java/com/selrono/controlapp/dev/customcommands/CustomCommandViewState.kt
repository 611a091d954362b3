/*
 * Holds service requests grouped by room name and exposes those room names in sorted order.
 */
package com.selrono.controlapp.dev.customcommands

import com.selrono.core.connection.SavantMessages
import com.evrino.mvi.MviState

data class CustomCommandViewState(
        val commandMap: Map<String, List<SavantMessages.ServiceRequest>> = emptyMap()
) : MviState {
    val rooms: List<String> = commandMap.keys.sorted()
}
