/*
 * Supplies LocalClientManager instances through a dependency-injection Factory. get() takes a
 * connection model, a control facade and a local-client repository from their providers on every
 * call and passes them to the constructor through newInstance. create wraps three providers in a
 * factory, and newInstance builds a manager from values the caller already holds.
 */
package com.selrono.controlapp.launch;

import com.selrono.data.connection.HomeConnectionModel;
import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.localclient.LocalClientRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocalClientManager_Factory implements Factory<LocalClientManager> {
  private final Provider<HomeConnectionModel> connectionModelProvider;

  private final Provider<SavantControlFacade> controlProvider;

  private final Provider<LocalClientRepository> localClientRepositoryProvider;

  public LocalClientManager_Factory(Provider<HomeConnectionModel> connectionModelProvider,
      Provider<SavantControlFacade> controlProvider,
      Provider<LocalClientRepository> localClientRepositoryProvider) {
    this.connectionModelProvider = connectionModelProvider;
    this.controlProvider = controlProvider;
    this.localClientRepositoryProvider = localClientRepositoryProvider;
  }

  @Override
  public LocalClientManager get() {
    // Each call resolves all three providers again, so whether dependencies are shared between
    // managers depends on the providers' scopes.
    return newInstance(connectionModelProvider.get(), controlProvider.get(), localClientRepositoryProvider.get());
  }

  public static LocalClientManager_Factory create(Provider<HomeConnectionModel> connectionModelProvider,
      Provider<SavantControlFacade> controlProvider,
      Provider<LocalClientRepository> localClientRepositoryProvider) {
    return new LocalClientManager_Factory(connectionModelProvider, controlProvider, localClientRepositoryProvider);
  }

  public static LocalClientManager newInstance(HomeConnectionModel connectionModel,
      SavantControlFacade control, LocalClientRepository localClientRepository) {
    return new LocalClientManager(connectionModel, control, localClientRepository);
  }
}
