/*
 * Wraps a SavantModule and yields an Async from it on every get(). Each call reaches the module
 * again, and a null result fails in checkNotNull with NullPointerException. create() and the
 * static provideAsync expose the same path.
 */
package com.selrono.platform;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import savant.async.Async;

public final class SavantModule_ProvideAsyncFactory implements Factory<Async> {
  private final SavantModule module;

  public SavantModule_ProvideAsyncFactory(SavantModule module) {
    this.module = module;
  }

  @Override
  public Async get() {
    return provideAsync(module);
  }

  public static SavantModule_ProvideAsyncFactory create(SavantModule module) {
    return new SavantModule_ProvideAsyncFactory(module);
  }

  public static Async provideAsync(SavantModule module) {
    return Preconditions.checkNotNull(
        module.provideAsync(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
