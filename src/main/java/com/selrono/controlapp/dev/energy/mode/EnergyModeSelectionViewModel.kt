/*
 * Builds the energy-mode selection list by combining the repository's active mode with its
 * available modes, stores each resulting list in the view state, and passes a chosen mode straight
 * back to the repository. The nested factory gets the repository from its provider.
 */
package com.selrono.controlapp.dev.energy.mode

import com.selrono.controlapp.dev.energy.model.EnergyMode
import com.selrono.controlapp.dev.energy.repository.EnergyRepository
import com.selrono.controlapp.framework.BaseViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import javax.inject.Provider

class EnergyModeSelectionViewModel (
    initialState: EnergyModeSelectionViewState,
    private val energyRepository: EnergyRepository
) : BaseViewModel<EnergyModeSelectionViewState>(initialState) {

    init {
        // combineLatest emits only after both repository streams have emitted, so loading stays
        // true until then. Each later emission from either stream replaces the whole list.
        disposeOnClear(observeEnergyModes().subscribe {
            setState { copy(items = it, loading = false) }
        })
    }

    private fun observeEnergyModes(): Observable<List<EnergyModeListItem>> = Observable.combineLatest(
        energyRepository.observeEnergyMode(),
        energyRepository.observeAvailableModes(),
        BiFunction { activeMode: EnergyMode, availableModes: List<EnergyMode> ->
            EnergyMode.values().filter { it != EnergyMode.UNKNOWN }.sortedBy { it.sortPriority }.map {
                // For example, if the active mode is CRITICAL_LOAD and the available modes are
                // [CRITICAL_LOAD], only that row is both active and available. Every other
                // non-UNKNOWN mode is still listed, but marked unavailable.
                EnergyModeListItem(it, activeMode == it, availableModes.contains(it))
            }
        }
    )

    // Critical load mode is always listed last
    private val EnergyMode.sortPriority: Int
        get() = when (this) {
            // The other modes sort by their own key.
            EnergyMode.CRITICAL_LOAD -> Int.MAX_VALUE
            else -> key
        }

    fun setEnergyMode(energyMode: EnergyMode) {
        energyRepository.setEnergyMode(energyMode)
    }

    class Factory(
        private val energyRepository: Provider<EnergyRepository>
    ) : InjectableViewModelFactory<EnergyModeSelectionViewModel, EnergyModeSelectionViewState, MviArgs> {

        override fun create(initialState: EnergyModeSelectionViewState, arguments: MviArgs?): EnergyModeSelectionViewModel {
            return EnergyModeSelectionViewModel(initialState, energyRepository.get())
        }

    }
}
