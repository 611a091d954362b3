/*
 * Injects HomeActivity's view model factory and connection monitor fields, asking each Provider
 * for a value on every injectMembers call.
 */
package com.selrono.controlapp.home;

import com.selrono.controlapp.framework.connection.ConnectionMonitor;
import com.evrino.mvi.di.MviViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  /**
   * Providers are held rather than values so each injection can ask them anew.
   */
  private final Provider<MviViewModelFactory> viewModelFactoryProvider;

  private final Provider<ConnectionMonitor> connectionMonitorProvider;

  public HomeActivity_MembersInjector(Provider<MviViewModelFactory> viewModelFactoryProvider,
      Provider<ConnectionMonitor> connectionMonitorProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.connectionMonitorProvider = connectionMonitorProvider;
  }

  public static MembersInjector<HomeActivity> create(
      Provider<MviViewModelFactory> viewModelFactoryProvider,
      Provider<ConnectionMonitor> connectionMonitorProvider) {
    return new HomeActivity_MembersInjector(viewModelFactoryProvider, connectionMonitorProvider);
  }

  @Override
  public void injectMembers(HomeActivity instance) {
    // Each provider is asked once per injection, the factory before the monitor.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectConnectionMonitor(instance, connectionMonitorProvider.get());
  }

  /**
   * Static, so a field can be set without an injector instance; the target field must be visible
   * from this package, so it cannot be private.
   */
  public static void injectViewModelFactory(HomeActivity instance,
      MviViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectConnectionMonitor(HomeActivity instance,
      ConnectionMonitor connectionMonitor) {
    instance.connectionMonitor = connectionMonitor;
  }
}
