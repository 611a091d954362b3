/*
 * Subscribes an inner receiver to DISResultsUpdateEvent on the given Otto bus as soon as the data
 * source is constructed.
 */
package com.selrono.controlapp.dev.security.repository

import com.selrono.control.events.dis.DISResultsUpdateEvent
import com.selrono.data.facade.SavantControlFacade
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

class SecurityHostDataSource(private val control: SavantControlFacade, bus: Bus) {

    init {
        // Registration happens in init, so events can arrive before any other method runs; being
        // inner, the receiver can reach control.
        bus.register(ContentStateReceiver())
    }

    inner class ContentStateReceiver {
        @Subscribe fun onContentStateEvent(event: DISResultsUpdateEvent) { }
    }

}
