/*
 * Parcelable arguments naming the room and, optionally, which tab opens first.
 */
package com.selrono.controlapp.dev.lighting.tabhost

import com.selrono.core.data.room.Room
import com.evrino.mvi.MviArgs
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LightingTabHostArgs(
    val room: Room,
    val initialTab: String? = null
) : MviArgs
