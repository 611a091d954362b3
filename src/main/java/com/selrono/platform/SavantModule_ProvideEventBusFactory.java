/*
 * Yields the event Bus from a held SavantModule. get() delegates to the static provideEventBus,
 * which fails with NullPointerException if the module returns null, for example when Savant.bus is
 * unset.
 */
package com.selrono.platform;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SavantModule_ProvideEventBusFactory implements Factory<Bus> {
  private final SavantModule module;

  public SavantModule_ProvideEventBusFactory(SavantModule module) {
    this.module = module;
  }

  @Override
  public Bus get() {
    return provideEventBus(module);
  }

  public static SavantModule_ProvideEventBusFactory create(SavantModule module) {
    return new SavantModule_ProvideEventBusFactory(module);
  }

  public static Bus provideEventBus(SavantModule module) {
    return Preconditions.checkNotNull(
        module.provideEventBus(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
