package com.selrono.controlapp.settings.thirdpartydevices.model

import com.selrono.core.data.SavantEntities

/**
 * Wrapper class for [SavantEntities.Entity] with whether or not the device is linked to an oauth vendor.
 */
data class OAuthLinkableDevice(
    val entity: SavantEntities.Entity,
    val linked: Boolean,
    val vendorDevice: OAuthVendorDevice?
)
