/*
 * Pairs a room name with a preset name as an immutable value.
 */
package com.selrono.controlapp.settings.equalizer.model

data class EqualizerRoomToPresets(
        val roomName: String,
        val presetName: String
)
