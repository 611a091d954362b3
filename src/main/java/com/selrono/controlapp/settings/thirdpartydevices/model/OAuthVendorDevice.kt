/*
 * Holds one vendor-side device: its description, component and partner ids, manufacturer and link
 * flag.
 */
package com.selrono.controlapp.settings.thirdpartydevices.model

data class OAuthVendorDevice(
    val description: String,
    val componentId: String,
    val partnerId: String,
    val manufacturer: String,
    val linked: Boolean
)
