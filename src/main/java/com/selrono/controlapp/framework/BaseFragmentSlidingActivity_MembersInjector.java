/*
 * Injects the view-model factory and connection monitor into a BaseFragmentSlidingActivity, which
 * is assignable to BaseActivity, through the base injector's static setters. The two providers are
 * held from construction. Each injectMembers call reads both, the factory first, so any scoping or
 * caching is decided by the providers, not here.
 */
package com.selrono.controlapp.framework;

import com.selrono.controlapp.framework.connection.ConnectionMonitor;
import com.evrino.mvi.di.MviViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseFragmentSlidingActivity_MembersInjector implements MembersInjector<BaseFragmentSlidingActivity> {
  private final Provider<MviViewModelFactory> viewModelFactoryProvider;

  private final Provider<ConnectionMonitor> connectionMonitorProvider;

  public BaseFragmentSlidingActivity_MembersInjector(
      Provider<MviViewModelFactory> viewModelFactoryProvider,
      Provider<ConnectionMonitor> connectionMonitorProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.connectionMonitorProvider = connectionMonitorProvider;
  }

  /**
   * Returns a new injector on each call; no instance is shared.
   */
  public static MembersInjector<BaseFragmentSlidingActivity> create(
      Provider<MviViewModelFactory> viewModelFactoryProvider,
      Provider<ConnectionMonitor> connectionMonitorProvider) {
    return new BaseFragmentSlidingActivity_MembersInjector(viewModelFactoryProvider, connectionMonitorProvider);
  }

  @Override
  public void injectMembers(BaseFragmentSlidingActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectConnectionMonitor(instance, connectionMonitorProvider.get());
  }
}
