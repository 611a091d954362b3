/*
 * Yields the application Context from a held SavantModule on each get(), via the static
 * provideContext, which rejects a null result with NullPointerException. DaggerPlatformComponent
 * wraps create()'s result in DoubleCheck, so the module is consulted only once there.
 */
package com.selrono.platform;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SavantModule_ProvideContextFactory implements Factory<Context> {
  private final SavantModule module;

  public SavantModule_ProvideContextFactory(SavantModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static SavantModule_ProvideContextFactory create(SavantModule module) {
    return new SavantModule_ProvideContextFactory(module);
  }

  public static Context provideContext(SavantModule module) {
    return Preconditions.checkNotNull(
        module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
