package com.selrono.controlapp.settings.equalizer.editpreset

import com.evrino.mvi.MviArgs
import kotlinx.android.parcel.Parcelize

/**
 * Arguments to create and display the new preset name dialog
 *
 * @property saveAsNew Whether the user is creating a name for saving a new preset
 */
@Parcelize
data class NewPresetNameDialogArgs(val saveAsNew: Boolean) : MviArgs
