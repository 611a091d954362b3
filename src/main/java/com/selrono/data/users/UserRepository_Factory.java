/*
 * Builds UserRepository instances for Dagger from three providers: the event bus, the home
 * connection model and the control facade. The constructor or the static create method stores the
 * providers, and each get call asks every provider for a value and passes them to a new
 * UserRepository.
 */
package com.selrono.data.users;

import com.selrono.data.connection.HomeConnectionModel;
import com.selrono.data.facade.SavantControlFacade;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserRepository_Factory implements Factory<UserRepository> {
  private final Provider<Bus> busProvider;

  private final Provider<HomeConnectionModel> homeConnectionModelProvider;

  private final Provider<SavantControlFacade> savantControlFacadeProvider;

  public UserRepository_Factory(
      Provider<Bus> busProvider,
      Provider<HomeConnectionModel> homeConnectionModelProvider,
      Provider<SavantControlFacade> savantControlFacadeProvider) {
    this.busProvider = busProvider;
    this.homeConnectionModelProvider = homeConnectionModelProvider;
    this.savantControlFacadeProvider = savantControlFacadeProvider;
  }

  @Override
  public UserRepository get() {
    // No instance is kept here, so two get calls yield two repositories unless the providers
    // themselves share objects.
    return new UserRepository(busProvider.get(), homeConnectionModelProvider.get(), savantControlFacadeProvider.get());
  }

  public static UserRepository_Factory create(Provider<Bus> busProvider,
      Provider<HomeConnectionModel> homeConnectionModelProvider,
      Provider<SavantControlFacade> savantControlFacadeProvider) {
    return new UserRepository_Factory(busProvider, homeConnectionModelProvider, savantControlFacadeProvider);
  }
}
