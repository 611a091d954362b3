package com.selrono.controlapp.settings.thirdpartydevices.model

/**
 *
 *   This class represent the vendor status item.
 */
data class OAuthVendorStatus(val name: String, val authUrl: String, val active: Boolean)
