/*
 * Holds the security tab host's view state. On construction it marks sensors as present, and its
 * Factory builds it with a repository fetched from a Provider.
 */
package com.selrono.controlapp.dev.security

import com.selrono.controlapp.dev.security.repository.SecurityRepository
import com.selrono.controlapp.framework.BaseViewModel
import com.evrino.mvi.Success
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory

import javax.inject.Provider

class SecurityTabHostViewModel(
        initialState: SecurityTabHostViewState,
        private val securityRepository: SecurityRepository
) : BaseViewModel<SecurityTabHostViewState>(initialState) {

    init {
        // hasSensors starts Uninitialized and becomes Success(true) as soon as the view model is
        // constructed.
        setState { copy(hasSensors = Success(true)) }
    }

    class Factory(private val securityRepository: Provider<SecurityRepository>) : InjectableViewModelFactory<SecurityTabHostViewModel, SecurityTabHostViewState, MviArgs> {
        override fun create(initialState: SecurityTabHostViewState, arguments: MviArgs?): SecurityTabHostViewModel {
            // Provider.get() runs on each create call, so the repository is obtained when the view
            // model is built.
            return SecurityTabHostViewModel(initialState, securityRepository.get())
        }
    }
}
