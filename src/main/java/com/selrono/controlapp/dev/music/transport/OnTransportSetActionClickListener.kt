/*
 * Callback the transport holders use to hand a clicked action back.
 */
package com.selrono.controlapp.dev.music.transport

import com.selrono.controlapp.dev.music.model.TransportAction

interface OnTransportSetActionClickListener {

    fun onTransportSetActionClicked(action: TransportAction)

}
