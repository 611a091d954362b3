/*
 * Creates ServiceLocalDataSource objects, each given a SavantControlFacade taken from the stored
 * provider when get() runs.
 */
package com.selrono.data.service;

import com.selrono.data.facade.SavantControlFacade;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServiceLocalDataSource_Factory implements Factory<ServiceLocalDataSource> {
  private final Provider<SavantControlFacade> controlFacadeProvider;

  public ServiceLocalDataSource_Factory(Provider<SavantControlFacade> controlFacadeProvider) {
    this.controlFacadeProvider = controlFacadeProvider;
  }

  @Override
  public ServiceLocalDataSource get() {
    // The facade is looked up per call, not cached in the factory. Repeated get() calls return
    // distinct data sources whose facades come from whatever the provider supplies each time.
    return new ServiceLocalDataSource(controlFacadeProvider.get());
  }

  public static ServiceLocalDataSource_Factory create(
      Provider<SavantControlFacade> controlFacadeProvider) {
    return new ServiceLocalDataSource_Factory(controlFacadeProvider);
  }
}
