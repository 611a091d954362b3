/*
 * Backs the emergency screen with an MVI view model. The view model asks the repository to observe
 * emergency state data as soon as it is constructed. Its Factory builds it from the initial state
 * and a repository provider.
 */
package com.selrono.controlapp.dev.security.emergency

import com.selrono.controlapp.dev.security.repository.SecurityRepository
import com.selrono.controlapp.framework.BaseViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import javax.inject.Provider

class SecurityEmergencyViewModel(
    initialState: SecurityEmergencyViewState,
    private val securityRepository: SecurityRepository
) : BaseViewModel<SecurityEmergencyViewState>(initialState) {

    init {
        securityRepository.observeEmergencyStateData()
    }

    class Factory(private val securityRepository: Provider<SecurityRepository>)
        : InjectableViewModelFactory<SecurityEmergencyViewModel, SecurityEmergencyViewState, MviArgs> {
        override fun create(initialState: SecurityEmergencyViewState, arguments: MviArgs?): SecurityEmergencyViewModel {
            // The provider is resolved here, on each create call.
            return SecurityEmergencyViewModel(initialState = initialState, securityRepository = securityRepository.get())
        }
    }
}
