/*
 * Loads the generic service's requests from the service repository, groups them by zone into the
 * view state, and forwards commands from the screen back to the repository. The subscription
 * starts in the constructor and is disposed when the view model is cleared.
 */
package com.selrono.controlapp.dev.customcommands

import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.service.Service
import com.selrono.data.service.ServiceRepository
import com.evrino.mvi.di.InjectableViewModelFactory

import javax.inject.Provider

class CustomCommandViewModel(
        initialState: CustomCommandViewState,
        arguments: CustomCommandArgs,
        private val serviceRepository: ServiceRepository) : BaseViewModelArgs<CustomCommandViewState, CustomCommandArgs>(initialState, arguments) {

    init {
        val genericService = Service.fromServiceID("SVC_GEN_GENERIC")

        disposeOnClear(serviceRepository.getRequests(genericService, true)
                .subscribe { commands ->
                    // Group the generic service requests by their zone
                    val commandMap = commands.groupBy { request -> request.zone }
                    setState {
                        copy(commandMap)
                    }
                })
    }

    fun sendCommand(request: SavantMessages.ServiceRequest) {
        serviceRepository.sendServiceRequest(request)
    }

    class Factory(private val serviceRepository: Provider<ServiceRepository>) : InjectableViewModelFactory<CustomCommandViewModel, CustomCommandViewState, CustomCommandArgs> {
        override fun create(initialState: CustomCommandViewState, arguments: CustomCommandArgs?): CustomCommandViewModel {
            // Arguments are required: a null here throws NullPointerException.
            return CustomCommandViewModel(initialState, arguments!!, serviceRepository.get())
        }
    }
}
