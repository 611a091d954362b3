/*
 * Parcelable arguments for the login code screen, carrying the user and the PIN length.
 */
package com.selrono.controlapp.settings.user.pin.login

import com.selrono.core.data.user.SavantUser
import com.evrino.mvi.MviArgs
import kotlinx.android.parcel.Parcelize

/**
 * The defaults allow construction with no values: a default-constructed SavantUser and the view
 * model's default PIN length.
 */
@Parcelize
data class LoginCodeArgs(
    val user: SavantUser = SavantUser(),
    val pinLength: Int = LoginCodeViewModel.DEFAULT_PIN_LENGTH
): MviArgs
