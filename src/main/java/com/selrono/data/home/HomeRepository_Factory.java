/*
 * Assembles HomeRepository objects from a SavantControlFacade, a SavantContextFacade and an otto
 * Bus. The three providers are kept from construction, and each is asked for a value on every
 * get() call. The repository is therefore wired with whatever the providers yield at that moment.
 */
package com.selrono.data.home;

import com.selrono.data.facade.SavantContextFacade;
import com.selrono.data.facade.SavantControlFacade;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeRepository_Factory implements Factory<HomeRepository> {
  private final Provider<SavantControlFacade> savantControlFacadeProvider;

  private final Provider<SavantContextFacade> savantContextFacadeProvider;

  private final Provider<Bus> busProvider;

  public HomeRepository_Factory(Provider<SavantControlFacade> savantControlFacadeProvider,
      Provider<SavantContextFacade> savantContextFacadeProvider, Provider<Bus> busProvider) {
    this.savantControlFacadeProvider = savantControlFacadeProvider;
    this.savantContextFacadeProvider = savantContextFacadeProvider;
    this.busProvider = busProvider;
  }

  @Override
  public HomeRepository get() {
    // The order is control facade, context facade, then bus, matching the HomeRepository
    // constructor, and each call yields a new repository.
    return new HomeRepository(savantControlFacadeProvider.get(), savantContextFacadeProvider.get(), busProvider.get());
  }

  public static HomeRepository_Factory create(Provider<SavantControlFacade> savantControlFacadeProvider,
      Provider<SavantContextFacade> savantContextFacadeProvider, Provider<Bus> busProvider) {
    return new HomeRepository_Factory(savantControlFacadeProvider, savantContextFacadeProvider, busProvider);
  }
}
