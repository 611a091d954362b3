/*
 * Wraps AppModule.provideBus as a Dagger Factory for the Otto Bus, calling the module method
 * afresh on each get.
 */
package com.selrono.controlapp.di;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideBusFactory implements Factory<Bus> {
  private final AppModule module;

  public AppModule_ProvideBusFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Bus get() {
    return provideBus(module);
  }

  public static AppModule_ProvideBusFactory create(AppModule module) {
    return new AppModule_ProvideBusFactory(module);
  }

  public static Bus provideBus(AppModule instance) {
    // Fails fast with a NullPointerException if the module yields no Bus.
    return Preconditions.checkNotNull(instance.provideBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
