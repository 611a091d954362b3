/*
 * Holds one speaker's reported details, hardware kind and surround setup in an immutable data
 * class.
 */
package com.selrono.controlapp.settings.surroundsound.model

/**
 * When not passed, chimeState starts IDLE and preAssignedSlot NONE.
 */
data class WisaSpeaker(
    val status: Boolean,
    val vendorId: String,
    val activeImage: Int,
    val maxSampleRate: Int,
    val model: String,
    val macAddress: String,
    val description: String,
    val fwVersion: String,
    val type: HardwareType,
    val setupOptions: List<WisaSurroundType>,
    val surroundType: WisaSurroundType,
    val isConfigured: Boolean,
    val chimeState: WisaChimeState = WisaChimeState.IDLE,
    val preAssignedSlot: WisaPreAssignedSlot = WisaPreAssignedSlot.NONE
)
