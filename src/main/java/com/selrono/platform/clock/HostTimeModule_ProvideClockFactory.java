/*
 * Factory that hands out the Clock from a HostTimeModule: get delegates to the static
 * provideClock, which calls the module method and throws with a fixed message if that method
 * returned null.
 */
package com.selrono.platform.clock;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HostTimeModule_ProvideClockFactory implements Factory<Clock> {
  private final HostTimeModule module;

  public HostTimeModule_ProvideClockFactory(HostTimeModule module) {
    this.module = module;
  }

  @Override
  public Clock get() {
    return provideClock(module);
  }

  public static HostTimeModule_ProvideClockFactory create(HostTimeModule module) {
    return new HostTimeModule_ProvideClockFactory(module);
  }

  public static Clock provideClock(HostTimeModule instance) {
    return Preconditions.checkNotNull(
        instance.provideClock(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
