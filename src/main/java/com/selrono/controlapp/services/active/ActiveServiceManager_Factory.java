/*
 * Builds ActiveServiceManager instances for Dagger from three providers. Each get() call takes a
 * value from each provider and passes them to the constructor in this order: repository,
 * auto-finish stream, control facade. create wraps the providers in a factory, and newInstance
 * builds a manager from dependencies already at hand.
 */
package com.selrono.controlapp.services.active;

import com.selrono.controlapp.framework.autofinish.AutoFinishStream;
import com.selrono.data.facade.SavantControlFacade;
import com.selrono.data.service.ActiveServiceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActiveServiceManager_Factory implements Factory<ActiveServiceManager> {
  private final Provider<ActiveServiceRepository> activeServiceRepositoryProvider;

  private final Provider<AutoFinishStream> autoFinishProvider;

  private final Provider<SavantControlFacade> controlProvider;

  public ActiveServiceManager_Factory(
      Provider<ActiveServiceRepository> activeServiceRepositoryProvider,
      Provider<AutoFinishStream> autoFinishProvider,
      Provider<SavantControlFacade> controlProvider) {
    this.activeServiceRepositoryProvider = activeServiceRepositoryProvider;
    this.autoFinishProvider = autoFinishProvider;
    this.controlProvider = controlProvider;
  }

  @Override
  public ActiveServiceManager get() {
    // Nothing is cached here, so each get() call builds a new manager; the providers decide
    // whether their dependencies are shared.
    return newInstance(
        activeServiceRepositoryProvider.get(),
        autoFinishProvider.get(),
        controlProvider.get());
  }

  public static ActiveServiceManager_Factory create(
      Provider<ActiveServiceRepository> activeServiceRepositoryProvider,
      Provider<AutoFinishStream> autoFinishProvider,
      Provider<SavantControlFacade> controlProvider) {
    return new ActiveServiceManager_Factory(
        activeServiceRepositoryProvider, autoFinishProvider, controlProvider);
  }

  /**
   * Skips the providers entirely; callers supply the three dependencies in constructor order.
   */
  public static ActiveServiceManager newInstance(
      ActiveServiceRepository activeServiceRepository,
      AutoFinishStream autoFinish,
      SavantControlFacade control) {
    return new ActiveServiceManager(activeServiceRepository, autoFinish, control);
  }
}
