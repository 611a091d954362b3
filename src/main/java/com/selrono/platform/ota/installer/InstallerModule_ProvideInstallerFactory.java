/*
 * Lets Dagger get an Installer by fetching the bus from its provider on each get call and passing
 * it to the module's provideInstaller method through a static helper. The create method is a
 * shorthand for the constructor.
 */
package com.selrono.platform.ota.installer;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InstallerModule_ProvideInstallerFactory implements Factory<Installer> {
  private final InstallerModule module;

  private final Provider<Bus> busProvider;

  public InstallerModule_ProvideInstallerFactory(InstallerModule module, Provider<Bus> busProvider) {  
    this.module = module;
    this.busProvider = busProvider;
  }

  @Override
  public Installer get() {    
    Installer result = provideInstaller(module, busProvider.get());    
    return result;
  }

  public static InstallerModule_ProvideInstallerFactory create(InstallerModule module, Provider<Bus> busProvider) {  
    return new InstallerModule_ProvideInstallerFactory(module, busProvider);
  }

  public static Installer provideInstaller(InstallerModule instance, Bus eventBus) {  
    // Preconditions.checkNotNull turns a null from the module into a NullPointerException with
    // this message, since the provides method is not marked nullable.
    return Preconditions.checkNotNull(instance.provideInstaller(eventBus), "Cannot return null from a non-@Nullable @Provides method");
  }
}
