/*
 * Parcelable arguments that decide whether the user selector shows a back arrow and an
 * other-systems button.
 */
package com.selrono.controlapp.discovery.user

import com.evrino.mvi.MviArgs

import kotlinx.android.parcel.Parcelize

@Parcelize
data class UserSelectorArgs(
        val showBackArrow: Boolean,
        val showOtherSystems: Boolean
) : MviArgs
