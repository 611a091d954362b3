/*
 * Screen state that starts loading, with no door locks and video tracks enabled.
 */
package com.selrono.controlapp.dev.doorlock

import com.evrino.mvi.MviState

data class DoorLockViewState(
    val loading: Boolean = true,
    val doorLocks: List<DoorLockListItem> = emptyList(),
    val videoTracksEnabled: Boolean = true
): MviState
