package com.selrono.controlapp.settings.user

import com.selrono.core.data.user.SavantUser
import com.evrino.mvi.MviArgs
import kotlinx.android.parcel.Parcelize

/**
 * Arguments of [UnverifiedUserDialogFragment].
 *
 * @property user The user whose email address is not verified
 * @property appUser The signed-in user who opened the dialog
 */
@Parcelize
data class UnverifiedUserDialogArgs(val user: SavantUser, val appUser: SavantUser) : MviArgs
