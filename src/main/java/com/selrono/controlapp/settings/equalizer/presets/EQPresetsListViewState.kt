/*
 * Holds the screen's optional selection and its preset list, which stays Loading until the first
 * list arrives.
 */
package com.selrono.controlapp.settings.equalizer.presets

import com.selrono.controlapp.settings.equalizer.model.EqualizerPreset
import com.evrino.mvi.Async
import com.evrino.mvi.Loading
import com.evrino.mvi.MviState

data class EQPresetsListViewState(
    val selectedPreset: EqualizerPreset? = null,
    val presets: Async<List<EqualizerPreset>> = Loading()
) : MviState
