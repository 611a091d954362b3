/*
 * Loads the behavior names and the current behavior once, then marks the current one as selected.
 * The user can move the selection, but that only changes view state. The selected label is written
 * to the repository only when saveSelectedBehavior runs. The nested factory supplies the
 * repository.
 */
package com.selrono.controlapp.dev.energy.mode.behavior

import com.selrono.controlapp.dev.energy.repository.EnergyRepository
import com.selrono.controlapp.framework.BaseViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import javax.inject.Provider

class EditModeBehaviorViewModel(
    initialState: EditModeBehaviorViewState,
    private val energyRepository: EnergyRepository
) : BaseViewModel<EditModeBehaviorViewState>(initialState) {

    init {
        // zip waits for both single results. If either one fails, the error handler only clears
        // loading and leaves the items unchanged.
        disposeOnClear((Single.zip(
            getBehaviors(),
            getCurrentBehavior(),
            BiFunction { behaviors: List<String>, currentBehavior: String ->
                return@BiFunction behaviors.map {
                    // For example, behaviors [A, B] with current B give A unselected and B
                    // selected. If the current behavior matches none of them, nothing is selected.
                    EnergyModeBehaviorListItem(it, currentBehavior == it)
                }
            }
        )).subscribe({ it ->
            setState { copy(items = it, loading = false) }
        }, {
            setState { copy(loading = false) }
        }))
    }

    fun updateSelectedBehavior(behavior: String) {
        setState {
            val items = this.items.map { item ->
                when (item.label) {
                    // Matching is by label, so duplicate labels would all become selected.
                    behavior -> item.copy(isSelected = true)
                    else -> item.copy(isSelected = false)
                }
            }

            copy(items = items)
        }
    }

    fun saveSelectedBehavior() {
        // If nothing is selected, nothing is saved; otherwise the first selected label is sent.
        withState { state ->
            state.items.find { it.isSelected } ?.let { behavior ->
                energyRepository.setCriticalLoadBehavior(behavior.label)
            }
        }
    }

    private fun getBehaviors(): Single<List<String>> {
        return energyRepository.getEnergyTree().map { it.config.clpModeNames }
    }

    private fun getCurrentBehavior(): Single<String> {
        // Only the first emitted value is used, and a stream that completes empty makes this
        // Single fail.
        return energyRepository.observeCriticalLoadBehavior().firstOrError()
    }

    class Factory(
        private val energyRepository: Provider<EnergyRepository>
    ) : InjectableViewModelFactory<EditModeBehaviorViewModel, EditModeBehaviorViewState, MviArgs> {

        override fun create(initialState: EditModeBehaviorViewState, arguments: MviArgs?): EditModeBehaviorViewModel {
            return EditModeBehaviorViewModel(initialState, energyRepository.get())
        }

    }
}
