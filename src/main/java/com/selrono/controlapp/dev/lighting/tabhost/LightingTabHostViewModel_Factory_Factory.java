/*
 * Creates LightingTabHostViewModel.Factory objects that receive the daylight, entity,
 * control-facade and settings providers rather than resolved values. Because get() never calls
 * Provider.get(), building this factory or its product resolves none of the four dependencies.
 * That is left to LightingTabHostViewModel.Factory, whose code decides when and how often each is
 * fetched.
 */
package com.selrono.controlapp.dev.lighting.tabhost;

import com.selrono.controlapp.dev.daylight.model.DaylightRepository;
import com.selrono.data.entity.EntityRepository;
import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.settings.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LightingTabHostViewModel_Factory_Factory implements Factory<LightingTabHostViewModel.Factory> {
  private final Provider<DaylightRepository> daylightProvider;

  private final Provider<EntityRepository> entitiesProvider;

  private final Provider<SavantControlFacade> controlProvider;

  private final Provider<SettingsRepository> settingsProvider;

  public LightingTabHostViewModel_Factory_Factory(Provider<DaylightRepository> daylightProvider,
      Provider<EntityRepository> entitiesProvider, Provider<SavantControlFacade> controlProvider,
      Provider<SettingsRepository> settingsProvider) {
    this.daylightProvider = daylightProvider;
    this.entitiesProvider = entitiesProvider;
    this.controlProvider = controlProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public LightingTabHostViewModel.Factory get() {
    // Provider order must match the LightingTabHostViewModel.Factory constructor: daylight,
    // entities, control, settings.
    return newInstance(daylightProvider, entitiesProvider, controlProvider, settingsProvider);
  }

  /**
   * create only wraps the four providers in a new instance and does not touch them.
   */
  public static LightingTabHostViewModel_Factory_Factory create(
      Provider<DaylightRepository> daylightProvider,
      Provider<EntityRepository> entitiesProvider, Provider<SavantControlFacade> controlProvider,
      Provider<SettingsRepository> settingsProvider) {
    return new LightingTabHostViewModel_Factory_Factory(daylightProvider, entitiesProvider, controlProvider, settingsProvider);
  }

  /**
   * Static helper shared by get(); wiring code can call it directly with providers to obtain a
   * Factory without holding this class.
   */
  public static LightingTabHostViewModel.Factory newInstance(
      Provider<DaylightRepository> daylightProvider, Provider<EntityRepository> entitiesProvider,
      Provider<SavantControlFacade> controlProvider,
      Provider<SettingsRepository> settingsProvider) {
    return new LightingTabHostViewModel.Factory(daylightProvider, entitiesProvider, controlProvider, settingsProvider);
  }
}
