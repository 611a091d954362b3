/*
 * Sets a BaseActivity's view-model factory and connection monitor from two providers.
 * injectMembers asks each provider for a value on every call, the factory first and then the
 * monitor, and assigns them through the static setters. The sibling injectors for BaseActivity
 * subclasses call those setters too. The setters write the fields directly, so those fields must
 * stay reachable from this package.
 */
package com.selrono.controlapp.framework;

import com.selrono.controlapp.framework.connection.ConnectionMonitor;
import com.evrino.mvi.di.MviViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<MviViewModelFactory> viewModelFactoryProvider;

  private final Provider<ConnectionMonitor> connectionMonitorProvider;

  public BaseActivity_MembersInjector(Provider<MviViewModelFactory> viewModelFactoryProvider,
      Provider<ConnectionMonitor> connectionMonitorProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.connectionMonitorProvider = connectionMonitorProvider;
  }

  public static MembersInjector<BaseActivity> create(
      Provider<MviViewModelFactory> viewModelFactoryProvider,
      Provider<ConnectionMonitor> connectionMonitorProvider) {
    return new BaseActivity_MembersInjector(viewModelFactoryProvider, connectionMonitorProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectConnectionMonitor(instance, connectionMonitorProvider.get());
  }

  /**
   * Also called by the subclass injectors, so changing its signature affects them.
   */
  public static void injectViewModelFactory(BaseActivity instance,
      MviViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectConnectionMonitor(BaseActivity instance,
      ConnectionMonitor connectionMonitor) {
    instance.connectionMonitor = connectionMonitor;
  }
}
