/*
 * Dagger members injector for ServiceActivity. It holds providers for the view model factory and
 * the connection monitor. On injectMembers, it takes one value from each and assigns it through
 * the static setters of the BaseActivity injector, so both fields land on the base activity's
 * members.
 */
package com.selrono.controlapp.services;

import com.selrono.controlapp.framework.BaseActivity_MembersInjector;
import com.selrono.controlapp.framework.connection.ConnectionMonitor;
import com.evrino.mvi.di.MviViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ServiceActivity_MembersInjector implements MembersInjector<ServiceActivity> {
  private final Provider<MviViewModelFactory> viewModelFactoryProvider;

  private final Provider<ConnectionMonitor> connectionMonitorProvider;

  public ServiceActivity_MembersInjector(Provider<MviViewModelFactory> viewModelFactoryProvider,
      Provider<ConnectionMonitor> connectionMonitorProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.connectionMonitorProvider = connectionMonitorProvider;
  }

  public static MembersInjector<ServiceActivity> create(
      Provider<MviViewModelFactory> viewModelFactoryProvider,
      Provider<ConnectionMonitor> connectionMonitorProvider) {
    return new ServiceActivity_MembersInjector(viewModelFactoryProvider, connectionMonitorProvider);
  }

  @Override
  public void injectMembers(ServiceActivity instance) {
    // Each call to get() asks the provider again, so whether the instances are shared depends on
    // how the providers were bound. The two fields are set one after the other, before the
    // activity uses them.
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectConnectionMonitor(instance, connectionMonitorProvider.get());
  }
}
