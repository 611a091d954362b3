/*
 * Creates SettingsRepository objects whose only dependency is an event Bus. The Bus is obtained
 * from the stored provider on each get() call.
 */
package com.selrono.data.settings;

import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsRepository_Factory implements Factory<SettingsRepository> {
  private final Provider<Bus> busProvider;

  public SettingsRepository_Factory(Provider<Bus> busProvider) {
    this.busProvider = busProvider;
  }

  @Override
  public SettingsRepository get() {
    // A new repository is returned on every call.
    return new SettingsRepository(busProvider.get());
  }

  public static SettingsRepository_Factory create(Provider<Bus> busProvider) {
    return new SettingsRepository_Factory(busProvider);
  }
}
