package com.selrono.controlapp.framework.autofinish

/** Emitted when no service of the device (by identifier) is active in any room. */
data class SavantDeviceAutoFinishKey(val identifier: String) : AutoFinishKey
