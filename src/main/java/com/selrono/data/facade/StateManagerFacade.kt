/*
 * Forwards content-state registration, cached state lookup and the environmental, volume, service
 * and global value groups to the global Savant state manager. Each getter re-reads Savant.states
 * on access, so this class caches nothing itself.
 */
package com.selrono.data.facade

import com.selrono.Savant
import com.selrono.core.state.StateManager

class StateManagerFacade {
    fun registerContentStates(provider: StateManager.ContentStateProvider) = Savant.states.addContentStates(provider)
    fun unregisterContentStates(provider: StateManager.ContentStateProvider, clearState: Boolean) = Savant.states.removeContentStates(provider, clearState)
    fun getCachedContentState(state: String) = Savant.states.getContentStateValue(state)
    val environmentalValues: StateManager.EnvironmentalValues get() = Savant.states.environmentalValues
    val volumeValues: StateManager.VolumeValues get() = Savant.states.volumeValues
    val serviceValues: StateManager.ServiceValues get() = Savant.states.serviceValues
    val globalValues: StateManager.GlobalValues get() = Savant.states.globalValues
}
