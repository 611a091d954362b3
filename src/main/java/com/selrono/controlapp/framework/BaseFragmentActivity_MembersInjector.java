/*
 * Fills the same two fields on a BaseFragmentActivity that BaseActivity_MembersInjector fills on a
 * BaseActivity, since the fields are inherited from BaseActivity. Each injectMembers call fetches
 * a value from each provider and delegates the writes to the base injector's static setters.
 */
package com.selrono.controlapp.framework;

import com.selrono.controlapp.framework.connection.ConnectionMonitor;
import com.evrino.mvi.di.MviViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseFragmentActivity_MembersInjector implements MembersInjector<BaseFragmentActivity> {
  private final Provider<MviViewModelFactory> viewModelFactoryProvider;

  private final Provider<ConnectionMonitor> connectionMonitorProvider;

  public BaseFragmentActivity_MembersInjector(Provider<MviViewModelFactory> viewModelFactoryProvider,
      Provider<ConnectionMonitor> connectionMonitorProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.connectionMonitorProvider = connectionMonitorProvider;
  }

  public static MembersInjector<BaseFragmentActivity> create(
      Provider<MviViewModelFactory> viewModelFactoryProvider,
      Provider<ConnectionMonitor> connectionMonitorProvider) {
    return new BaseFragmentActivity_MembersInjector(viewModelFactoryProvider, connectionMonitorProvider);
  }

  @Override
  public void injectMembers(BaseFragmentActivity instance) {
    // Delegating keeps the field names known in one place. Passing this instance compiles only
    // because it is a BaseActivity.
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectConnectionMonitor(instance, connectionMonitorProvider.get());
  }
}
