/*
 * Holds the immutable state of the power-off screen; each copy recomputes the two derived flags
 * from its own fields.
 */
package com.selrono.controlapp.sleeptimer

import com.selrono.core.data.SavantDevice
import com.evrino.mvi.Async
import com.evrino.mvi.MviState
import com.evrino.mvi.Success
import com.evrino.mvi.Uninitialized

data class PowerOffViewState(
    val isSleepTimerActive: Boolean = false,
    val sleepTimerControlZone: String? = null,
    val sleepTimerTimeRemaining: String = "",
    val completeDevice: Async<SavantDevice> = Uninitialized
) : MviState {
    val canControlSleepTimer = sleepTimerControlZone != null
    /**
     * True only after a successful load; while loading or after a failure it is false.
     */
    val deviceLoaded = completeDevice is Success
}
