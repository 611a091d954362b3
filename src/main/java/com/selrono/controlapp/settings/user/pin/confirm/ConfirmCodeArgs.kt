/*
 * Parcelable MVI arguments for confirm-code: an optional screen and a PIN length that defaults to
 * the view model's constant.
 */
package com.selrono.controlapp.settings.user.pin.confirm

import com.selrono.controlapp.framework.nav.Screen
import com.evrino.mvi.MviArgs
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ConfirmCodeArgs(
    val screen: Screen? = null,
    val pinLength: Int = ConfirmCodeViewModel.DEFAULT_PIN_LENGTH
) : MviArgs
