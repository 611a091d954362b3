/*
 * Builds LocalClientCacheDataSource objects that depend on both a SavantControlFacade and a
 * SettingsRepository. The providers are held from construction and resolved only inside get(). The
 * facade and settings repository are therefore obtained only when a data source is actually
 * requested.
 */
package com.selrono.data.localclient;

import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.settings.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocalClientCacheDataSource_Factory implements Factory<LocalClientCacheDataSource> {
  private final Provider<SavantControlFacade> savantControlFacadeProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  public LocalClientCacheDataSource_Factory(
      Provider<SavantControlFacade> savantControlFacadeProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.savantControlFacadeProvider = savantControlFacadeProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public LocalClientCacheDataSource get() {
    // The facade comes first and the settings repository second, as the constructor expects, and
    // every call constructs a separate data source.
    return new LocalClientCacheDataSource(savantControlFacadeProvider.get(), settingsRepositoryProvider.get());
  }

  public static LocalClientCacheDataSource_Factory create(
      Provider<SavantControlFacade> savantControlFacadeProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new LocalClientCacheDataSource_Factory(savantControlFacadeProvider, settingsRepositoryProvider);
  }
}
