/*
 * Pairs a Service with the name of a preset.
 */
package com.selrono.controlapp.settings.equalizer.model

import com.selrono.core.data.service.Service

data class EqualizerRoomServiceToPreset(val service: Service, val presetName: String)
