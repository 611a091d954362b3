/*
 * Bundles the user and the expected PIN length for the removal screen, made Parcelable by
 * @Parcelize.
 */
package com.selrono.controlapp.settings.user.pin.remove

import com.selrono.core.data.user.SavantUser
import com.evrino.mvi.MviArgs
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RemovePinCodeArgs(
    val user: SavantUser,
    val pinLength: Int = RemovePinCodeViewModel.DEFAULT_PIN_LENGTH
) : MviArgs
