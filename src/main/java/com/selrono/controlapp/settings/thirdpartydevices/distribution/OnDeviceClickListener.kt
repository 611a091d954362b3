/*
 * Callback through which the device list reports which row was tapped.
 */
package com.selrono.controlapp.settings.thirdpartydevices.distribution

import com.selrono.controlapp.settings.thirdpartydevices.model.OAuthLinkableDevice

interface OnDeviceClickListener {

    fun onDeviceClicked(item: OAuthLinkableDevice)
}
