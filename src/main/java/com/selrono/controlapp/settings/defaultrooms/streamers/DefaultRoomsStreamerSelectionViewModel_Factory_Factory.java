/*
 * Builds DefaultRoomsStreamerSelectionViewModel.Factory for Dagger from two providers, one for
 * DefaultRoomsRepository and one for SavantControlFacade. The constructor stores both providers,
 * and they are passed on as providers rather than resolved objects, so nothing is looked up when
 * the factory is made. The static create and newInstance methods offer the same two steps without
 * an existing instance.
 */
package com.selrono.controlapp.settings.defaultrooms.streamers;

import com.selrono.controlapp.settings.defaultrooms.DefaultRoomsRepository;
import com.selrono.data.facade.SavantControlFacade;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DefaultRoomsStreamerSelectionViewModel_Factory_Factory implements Factory<DefaultRoomsStreamerSelectionViewModel.Factory> {
  private final Provider<DefaultRoomsRepository> defaultRoomsRepositoryProvider;

  private final Provider<SavantControlFacade> savantControlFacadeProvider;

  public DefaultRoomsStreamerSelectionViewModel_Factory_Factory(
      Provider<DefaultRoomsRepository> defaultRoomsRepositoryProvider,
      Provider<SavantControlFacade> savantControlFacadeProvider) {
    this.defaultRoomsRepositoryProvider = defaultRoomsRepositoryProvider;
    this.savantControlFacadeProvider = savantControlFacadeProvider;
  }

  /**
   * Returns a fresh Factory on each call; the argument order, repository provider first and facade
   * provider second, must match the Factory constructor.
   */
  @Override
  public DefaultRoomsStreamerSelectionViewModel.Factory get() {
    return new DefaultRoomsStreamerSelectionViewModel.Factory(defaultRoomsRepositoryProvider, savantControlFacadeProvider);
  }

  public static DefaultRoomsStreamerSelectionViewModel_Factory_Factory create(
      Provider<DefaultRoomsRepository> defaultRoomsRepositoryProvider,
      Provider<SavantControlFacade> savantControlFacadeProvider) {
    return new DefaultRoomsStreamerSelectionViewModel_Factory_Factory(defaultRoomsRepositoryProvider, savantControlFacadeProvider);
  }

  public static DefaultRoomsStreamerSelectionViewModel.Factory newInstance(
      Provider<DefaultRoomsRepository> defaultRoomsRepositoryProvider,
      Provider<SavantControlFacade> savantControlFacadeProvider) {
    return new DefaultRoomsStreamerSelectionViewModel.Factory(defaultRoomsRepositoryProvider, savantControlFacadeProvider);
  }
}
