/*
 * Parcelable arguments: the room whose commands to show, and a back-arrow flag.
 */
package com.selrono.controlapp.dev.customcommands

import com.evrino.mvi.MviArgs
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CustomCommandArgs(val room: String? = null, val hasBackArrow: Boolean = false): MviArgs
