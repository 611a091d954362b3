/*
 * Function object that creates a settings subscriber bound to this tab host.
 */
package com.selrono.controlapp.services.av

internal class AVServicesTabHostSettingsEventListener (val host: AVServicesTabHost<*>) : () -> AVServicesTabHostSettingsSubscriber {
    override fun invoke()  = AVServicesTabHostSettingsSubscriber(this)
}
