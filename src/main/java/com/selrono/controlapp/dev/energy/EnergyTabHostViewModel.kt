/*
 * Builds the tab host's state from the energy repository's tree. Each emitted tree recomputes two
 * Success flags: whether any circuit has load-control data, and whether the site has any power
 * source besides plain consumption. The fragment reads these flags, plus the admin check that is
 * queried live, to decide which tabs and screens to show.
 */
package com.selrono.controlapp.dev.energy

import com.selrono.controlapp.dev.energy.repository.EnergyRepository
import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.data.facade.SavantControlFacade
import com.evrino.mvi.MviArgs
import com.evrino.mvi.Success
import com.evrino.mvi.di.InjectableViewModelFactory
import javax.inject.Provider

class EnergyTabHostViewModel(
    initialState: EnergyTabHostViewState,
    private val energyRepository: EnergyRepository,
    private val control: SavantControlFacade
) : BaseViewModel<EnergyTabHostViewState>(initialState) {

    init {
        disposeOnClear(
            energyRepository
                .getEnergyTree()
                .subscribe { energyTree ->
                    setState {
                        // Both flags are replaced together on every emission. An empty circuit map
                        // gives hasPowerLoads false, and a tree with battery, generator, solar and
                        // grid tie all false gives hasPowerMix false.
                        copy(
                            hasPowerLoads = Success(energyTree.circuits.values.any { circuit -> !circuit.loadControlState.isNullOrEmpty() }),
                            hasPowerMix = Success(
                                energyTree.hasBattery ||
                                    energyTree.hasGenerator ||
                                    energyTree.hasSolar ||
                                    energyTree.isGridTied
                            )
                        )
                    }
                }
        )
    }

    /**
     * This is not kept in state, so it is read again each time the fragment's callback runs.
     */
    fun isAdminUser() = control.isUserAdmin()

    class Factory(
        private val energyRepository: Provider<EnergyRepository>,
        private val control: Provider<SavantControlFacade>
    ) : InjectableViewModelFactory<EnergyTabHostViewModel, EnergyTabHostViewState, MviArgs> {
        override fun create(
            initialState: EnergyTabHostViewState,
            arguments: MviArgs?
        ): EnergyTabHostViewModel {
            // Each create call resolves the providers anew, and the arguments are not used.
            return EnergyTabHostViewModel(
                initialState = initialState,
                energyRepository = energyRepository.get(),
                control = control.get()
            )
        }
    }
}
