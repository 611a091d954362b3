/*
 * Supplies an InterfaceLockSettingsViewModel.Factory to a Dagger object graph by holding providers
 * for the user and settings repositories and handing those providers, rather than resolved
 * repositories, to the Factory's constructor. Callers build this class through its constructor or
 * create(), then call get() for each Factory they need. newInstance() builds the same Factory
 * directly from providers without keeping any state.
 */
package com.selrono.controlapp.settings.interfacelock;

import com.selrono.data.settings.SettingsRepository;
import com.selrono.data.users.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InterfaceLockSettingsViewModel_Factory_Factory implements Factory<InterfaceLockSettingsViewModel.Factory> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  public InterfaceLockSettingsViewModel_Factory_Factory(
      Provider<UserRepository> userRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public InterfaceLockSettingsViewModel.Factory get() {
    // get() calls neither provider's get(), so building the Factory resolves no repository here.
    return new InterfaceLockSettingsViewModel.Factory(userRepositoryProvider, settingsRepositoryProvider);
  }

  public static InterfaceLockSettingsViewModel_Factory_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new InterfaceLockSettingsViewModel_Factory_Factory(userRepositoryProvider, settingsRepositoryProvider);
  }

  public static InterfaceLockSettingsViewModel.Factory newInstance(
      Provider<UserRepository> userRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new InterfaceLockSettingsViewModel.Factory(userRepositoryProvider, settingsRepositoryProvider);
  }
}
