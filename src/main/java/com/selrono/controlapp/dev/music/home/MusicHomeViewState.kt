/*
 * Immutable state that the music home view model copies to update: the shown nodes, the background
 * artwork key, the edit flag, and the device load status.
 */
package com.selrono.controlapp.dev.music.home

import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.core.data.SavantDevice
import com.evrino.mvi.Async
import com.evrino.mvi.MviState
import com.evrino.mvi.Uninitialized

data class MusicHomeViewState (
    val nodes: List<MusicNode> = emptyList(),
    val backgroundKey: String = "",
    val editMode: Boolean = false,
    val completeDevice: Async<SavantDevice> = Uninitialized
) : MviState
