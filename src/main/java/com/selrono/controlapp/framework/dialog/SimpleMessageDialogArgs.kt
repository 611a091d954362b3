package com.selrono.controlapp.framework.dialog

import com.evrino.mvi.MviArgs
import kotlinx.android.parcel.Parcelize

/**
 * Texts of a [SimpleMessageDialogFragment]. A null text hides its view, and a null button text
 * hides the button. [extras] are handed back to the listener with the button click.
 */
@Parcelize
data class SimpleMessageDialogArgs(
    val title: String? = null,
    val message: String? = null,
    val subMessage: String? = null,
    val positiveButtonText: String? = null,
    val negativeButtonText: String? = null,
    val extras: MviArgs? = null
) : MviArgs
