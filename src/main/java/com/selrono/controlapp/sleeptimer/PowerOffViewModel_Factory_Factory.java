/*
 * Supplies PowerOffViewModel.Factory objects for dependency injection. It holds three providers
 * and passes them unresolved to each new Factory, so the repositories are fetched only when that
 * Factory asks for them. get builds a new Factory on every call. The static create and newInstance
 * methods build this supplier or a Factory directly from the same three providers.
 */
package com.selrono.controlapp.sleeptimer;

import com.selrono.data.service.ActiveServiceRepository;
import com.selrono.data.service.ServiceRepository;
import com.selrono.data.sleeptimer.SleepTimerRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PowerOffViewModel_Factory_Factory implements Factory<PowerOffViewModel.Factory> {
  private final Provider<ActiveServiceRepository> activeServiceRepositoryProvider;

  private final Provider<ServiceRepository> serviceRepositoryProvider;

  private final Provider<SleepTimerRepository> sleepTimerProvider;

  public PowerOffViewModel_Factory_Factory(
      Provider<ActiveServiceRepository> activeServiceRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<SleepTimerRepository> sleepTimerProvider) {
    this.activeServiceRepositoryProvider = activeServiceRepositoryProvider;
    this.serviceRepositoryProvider = serviceRepositoryProvider;
    this.sleepTimerProvider = sleepTimerProvider;
  }

  @Override
  public PowerOffViewModel.Factory get() {
    // Nothing is cached: two get calls return two separate Factory instances that share the same
    // three providers.
    return newInstance(activeServiceRepositoryProvider, serviceRepositoryProvider, sleepTimerProvider);
  }

  public static PowerOffViewModel_Factory_Factory create(
      Provider<ActiveServiceRepository> activeServiceRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<SleepTimerRepository> sleepTimerProvider) {
    return new PowerOffViewModel_Factory_Factory(activeServiceRepositoryProvider, serviceRepositoryProvider, sleepTimerProvider);
  }

  public static PowerOffViewModel.Factory newInstance(
      Provider<ActiveServiceRepository> activeServiceRepositoryProvider,
      Provider<ServiceRepository> serviceRepositoryProvider,
      Provider<SleepTimerRepository> sleepTimerProvider) {
    // The providers themselves are handed over, in the same order as this class's constructor,
    // rather than values taken from them.
    return new PowerOffViewModel.Factory(activeServiceRepositoryProvider, serviceRepositoryProvider, sleepTimerProvider);
  }
}
