/*
 * Parcelable MVI arguments: the user whose PIN changes and the PIN length, which defaults to the
 * view model's constant.
 */
package com.selrono.controlapp.settings.user.pin.change

import com.selrono.core.data.user.SavantUser
import com.evrino.mvi.MviArgs
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ChangePinCodeArgs(
    val user: SavantUser,
    val pinLength: Int = ChangePinCodeViewModel.DEFAULT_PIN_LENGTH
) : MviArgs
