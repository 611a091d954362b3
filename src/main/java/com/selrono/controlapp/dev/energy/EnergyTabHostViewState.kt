/*
 * Holds two async flags for the energy tab host, each starting Uninitialized until its result
 * arrives.
 */
package com.selrono.controlapp.dev.energy

import com.evrino.mvi.Async
import com.evrino.mvi.MviState
import com.evrino.mvi.Uninitialized

data class EnergyTabHostViewState(
        val hasPowerLoads: Async<Boolean> = Uninitialized,
        val hasPowerMix: Async<Boolean> = Uninitialized) : MviState
