/*
 * Handles Otto bus events for a tab host. Any settings update reloads its dynamic commands. An
 * active-device update refreshes the toolbar, the current service and the volume button, reaching
 * the host through the listener that created this subscriber.
 */
package com.selrono.controlapp.services.av

import com.selrono.control.events.devices.SavantDeviceUpdateEvent
import com.selrono.control.events.settings.AnySettingsUpdateEvent
import com.selrono.controlapp.utilities.ToolBarUtils
import com.squareup.otto.Subscribe

internal class AVServicesTabHostSettingsSubscriber (private val listener : AVServicesTabHostSettingsEventListener) {
    @Suppress("UNUSED_PARAMETER")
    @Subscribe
    fun onAnySettingsUpdateEvent(event: AnySettingsUpdateEvent) {
        listener.host.loadDynamicCommandsFromSettingsManager()
    }

    @Subscribe
    fun onActiveDeviceUpdate(event: SavantDeviceUpdateEvent) {
        // only update the toolbar while the distribution layer is closed
        if (listener.host.avDistributionLayer?.isClosed == true) {
            ToolBarUtils.bindWithService(listener.host.activity, listener.host.savantToolbar, event.device)
        }
        // make sure service type is set
        listener.host.currentService = event.device.firstService

        listener.host.updateVolumeButton(event.device)
    }
}
