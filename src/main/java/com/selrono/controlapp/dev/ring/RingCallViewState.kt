/*
 * Combines the client connection, the call state and async loads of an entry entity and a snapshot
 * file in one immutable state.
 */
package com.selrono.controlapp.dev.ring

import com.selrono.core.data.SavantEntities
import com.evrino.mvi.Async
import com.evrino.mvi.MviState
import com.evrino.mvi.Uninitialized

import java.io.File

/**
 * Defaults: disconnected, idle, nothing loaded, every flag false.
 */
data class RingCallViewState(
    val clientState: RingClientState = RingClientState.Disconnected(),
    val callState: RingCallState = RingCallState.Idle,
    val entity: Async<SavantEntities.EntryEntity> = Uninitialized,
    val motionDetected: Boolean = false,
    val isMuted: Boolean = false,
    val hasLights: Boolean = false,
    val snapshot: Async<File> = Uninitialized
) : MviState
