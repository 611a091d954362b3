/*
 * Callback that receives the service request that was clicked.
 */
package com.selrono.controlapp.dev.customcommands

import com.selrono.core.connection.SavantMessages

interface OnCommandClickListener {
    fun onCommandClicked(request: SavantMessages.ServiceRequest)
}
