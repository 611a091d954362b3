/*
 * Supplies EntryPreferenceModel instances for dependency injection, built from a settings
 * repository, an entity repository and a home connection model. create stores the three providers.
 * get then asks each one for its current value and passes the results to newInstance, which only
 * calls the constructor. Each get call makes a new model, and whether the dependencies are shared
 * between models depends on the providers given.
 */
package com.selrono.controlapp.entry;

import com.selrono.data.connection.HomeConnectionModel;
import com.selrono.data.entity.EntityRepository;
import com.selrono.data.settings.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EntryPreferenceModel_Factory implements Factory<EntryPreferenceModel> {
  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<EntityRepository> entityRepositoryProvider;

  private final Provider<HomeConnectionModel> connectionModelProvider;

  public EntryPreferenceModel_Factory(Provider<SettingsRepository> settingsProvider,
      Provider<EntityRepository> entityRepositoryProvider,
      Provider<HomeConnectionModel> connectionModelProvider) {
    this.settingsProvider = settingsProvider;
    this.entityRepositoryProvider = entityRepositoryProvider;
    this.connectionModelProvider = connectionModelProvider;
  }

  @Override
  public EntryPreferenceModel get() {
    // The providers are resolved in argument order on every call, so any scoping lives in the
    // providers, not in this class.
    return newInstance(settingsProvider.get(), entityRepositoryProvider.get(), connectionModelProvider.get());
  }

  public static EntryPreferenceModel_Factory create(Provider<SettingsRepository> settingsProvider,
      Provider<EntityRepository> entityRepositoryProvider,
      Provider<HomeConnectionModel> connectionModelProvider) {
    return new EntryPreferenceModel_Factory(settingsProvider, entityRepositoryProvider, connectionModelProvider);
  }

  public static EntryPreferenceModel newInstance(SettingsRepository settings,
      EntityRepository entityRepository, HomeConnectionModel connectionModel) {
    return new EntryPreferenceModel(settings, entityRepository, connectionModel);
  }
}
