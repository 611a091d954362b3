/*
 * Builds SurroundSettingsRepository instances for Dagger from three stored providers: a Bus, a
 * ContentStateModel and a SavantControlFacade. create wraps the providers once. Each later get
 * resolves all three and calls newInstance, which other code can also call directly with ready
 * values.
 */
package com.selrono.controlapp.settings.surroundsound.model;

import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.states.ContentStateModel;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SurroundSettingsRepository_Factory implements Factory<SurroundSettingsRepository> {
  private final Provider<Bus> busProvider;

  private final Provider<ContentStateModel> contentStateModelProvider;

  private final Provider<SavantControlFacade> controlProvider;

  public SurroundSettingsRepository_Factory(Provider<Bus> busProvider,
      Provider<ContentStateModel> contentStateModelProvider,
      Provider<SavantControlFacade> controlProvider) {
    this.busProvider = busProvider;
    this.contentStateModelProvider = contentStateModelProvider;
    this.controlProvider = controlProvider;
  }

  @Override
  public SurroundSettingsRepository get() {
    // Providers are resolved in argument order (bus, content state, control) on every call.
    // newInstance uses new, so each get yields a separate repository unless a provider or caller
    // caches it.
    return newInstance(busProvider.get(), contentStateModelProvider.get(), controlProvider.get());
  }

  public static SurroundSettingsRepository_Factory create(Provider<Bus> busProvider,
      Provider<ContentStateModel> contentStateModelProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new SurroundSettingsRepository_Factory(busProvider, contentStateModelProvider, controlProvider);
  }

  public static SurroundSettingsRepository newInstance(Bus bus, ContentStateModel contentStateModel,
      SavantControlFacade control) {
    return new SurroundSettingsRepository(bus, contentStateModel, control);
  }
}
