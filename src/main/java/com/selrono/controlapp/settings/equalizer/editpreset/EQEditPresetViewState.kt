/*
 * Holds the immutable screen state for editing one equalizer preset; the secondary constructor
 * seeds it from the navigation arguments.
 */
package com.selrono.controlapp.settings.equalizer.editpreset

import com.selrono.controlapp.settings.equalizer.model.EqualizerPreset
import com.evrino.mvi.MviState

data class EQEditPresetViewState(
        val currentPreset: EqualizerPreset,
        val isSaveEnabled: Boolean = false,
        val isResetEnabled: Boolean = false,
        val existingPresetLabels: Set<String> = setOf()
) : MviState {

    /**
     * Reset starts enabled only for a default preset that is no longer original.
     */
    constructor(arguments: EQEditPresetArgs) : this(
            currentPreset = arguments.preset,
            isResetEnabled = arguments.preset.isDefault && !arguments.preset.isOriginal
    )
}
