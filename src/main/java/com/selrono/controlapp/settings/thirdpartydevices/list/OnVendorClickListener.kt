/*
 * Callback through which the vendor list reports the vendor whose row was tapped.
 */
package com.selrono.controlapp.settings.thirdpartydevices.list

import com.selrono.core.data.OAuthVendor

interface OnVendorClickListener {
    fun onVendorClicked(vendor: OAuthVendor)
}
