/*
 * Wraps one service request for the list, titled by its request string.
 */
package com.selrono.controlapp.dev.customcommands

import com.selrono.core.connection.SavantMessages

data class CustomCommandItem(val request: SavantMessages.ServiceRequest) {
    val title: String = request.request
}
