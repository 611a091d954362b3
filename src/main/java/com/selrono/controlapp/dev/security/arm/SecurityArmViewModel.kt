/*
 * Builds the arm screen's view model from an initial state and a security repository. It asks the
 * repository for arm state data once, at construction.
 */
package com.selrono.controlapp.dev.security.arm

import com.selrono.controlapp.dev.security.repository.SecurityRepository
import com.selrono.controlapp.framework.BaseViewModel
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import javax.inject.Provider

class SecurityArmViewModel (
    initialState: SecurityArmViewState,
    private val securityRepository: SecurityRepository
): BaseViewModel<SecurityArmViewState>(initialState) {

    init{
        // Runs once per view model instance, when the factory creates it.
        securityRepository.observeArmStateData()
    }

    /**
     * The Provider is resolved on every create call, and the MviArgs are not used.
     */
    class Factory(private val securityRepository: Provider<SecurityRepository>) :
        InjectableViewModelFactory<SecurityArmViewModel, SecurityArmViewState, MviArgs> {
        override fun create(
            initialState: SecurityArmViewState,
            arguments: MviArgs?
        ): SecurityArmViewModel = SecurityArmViewModel(
            initialState,
            securityRepository.get()
        )
    }
}
