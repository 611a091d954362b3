/*
 * Callbacks for a preset row's delete action, given its id and title, and its show action.
 */
package com.selrono.controlapp.settings.equalizer.presets

import com.selrono.controlapp.settings.equalizer.model.EqualizerPreset

interface OnEqualizerClickListener {
    fun onDeleteClicked(presetId: Int, title: String)
    fun onShowClicked(preset: EqualizerPreset)
}
