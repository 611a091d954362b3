/*
 * Keeps the screen state in sync with the repository: each emitted list replaces components in the
 * state. The subscription is disposed when the view model is cleared.
 */
package com.selrono.controlapp.dev.components

import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.data.components.ComponentRepository
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import javax.inject.Provider

class ComponentTestingViewModel(
    initialState: ComponentTestingViewState,
    componentRepository: ComponentRepository
) : BaseViewModel<ComponentTestingViewState>(initialState) {

    init {
        logStateChanges()

        disposeOnClear(componentRepository.getComponents().subscribe { components ->
            setState { copy(components = components) }
        })
    }

    /**
     * Takes a Provider, so the repository is fetched only when a view model is created; arguments
     * are ignored.
     */
    class Factory(
        private val componentRepository: Provider<ComponentRepository>
    ) : InjectableViewModelFactory<ComponentTestingViewModel, ComponentTestingViewState, MviArgs> {

        override fun create(initialState: ComponentTestingViewState, arguments: MviArgs?): ComponentTestingViewModel {
            return ComponentTestingViewModel(initialState, componentRepository.get())
        }
    }
}
