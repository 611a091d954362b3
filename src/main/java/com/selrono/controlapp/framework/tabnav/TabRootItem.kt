/*
 * Pairs a tab id with its root screen and is passed to TabRootFragment as its fragment arguments.
 */
package com.selrono.controlapp.framework.tabnav

import com.selrono.controlapp.framework.nav.Screen
import com.evrino.mvi.MviArgs
import kotlinx.android.parcel.Parcelize

@Parcelize
data class TabRootItem(
        val id: Int,
        val screen: Screen
): MviArgs
