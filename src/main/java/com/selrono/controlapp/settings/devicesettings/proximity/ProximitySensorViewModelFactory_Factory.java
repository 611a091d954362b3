/*
 * Supplies ProximitySensorViewModelFactory instances to Dagger. The constructor keeps a provider
 * of PanelConfigurationFacade. Each get call takes a facade from that provider and passes it to
 * the static newInstance, which calls the constructor directly.
 */
package com.selrono.controlapp.settings.devicesettings.proximity;

import com.selrono.controlapp.settings.devicesettings.PanelConfigurationFacade;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProximitySensorViewModelFactory_Factory implements Factory<ProximitySensorViewModelFactory> {
  private final Provider<PanelConfigurationFacade> panelConfigurationProvider;

  public ProximitySensorViewModelFactory_Factory(
      Provider<PanelConfigurationFacade> panelConfigurationProvider) {
    this.panelConfigurationProvider = panelConfigurationProvider;
  }

  @Override
  public ProximitySensorViewModelFactory get() {
    // The facade is fetched again on every get call, so whether two factories share one facade
    // depends only on how that provider is scoped.
    return newInstance(panelConfigurationProvider.get());
  }

  public static ProximitySensorViewModelFactory_Factory create(
      Provider<PanelConfigurationFacade> panelConfigurationProvider) {
    return new ProximitySensorViewModelFactory_Factory(panelConfigurationProvider);
  }

  public static ProximitySensorViewModelFactory newInstance(
      PanelConfigurationFacade panelConfiguration) {
    return new ProximitySensorViewModelFactory(panelConfiguration);
  }
}
