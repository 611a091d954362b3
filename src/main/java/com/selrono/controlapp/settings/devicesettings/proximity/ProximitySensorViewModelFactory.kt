/*
 * Creates ProximitySensorViewModel instances for the MVI framework, giving each the same
 * PanelConfigurationFacade passed to this factory; the arguments parameter is not used.
 */
package com.selrono.controlapp.settings.devicesettings.proximity

import com.selrono.controlapp.settings.devicesettings.PanelConfigurationFacade
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory

class ProximitySensorViewModelFactory(
    private val panelConfiguration: PanelConfigurationFacade
) : InjectableViewModelFactory<ProximitySensorViewModel, ProximitySensorViewState, MviArgs> {

    override fun create(
        initialState: ProximitySensorViewState,
        arguments: MviArgs?
    ) = ProximitySensorViewModel(initialState, panelConfiguration)
}
