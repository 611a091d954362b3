/*
 * Factory for the CrashHandler: get resolves the bus and context providers each time and passes
 * them to the static provideCrash. That method calls CrashModule.provideCrash and throws with a
 * fixed message if the result is null.
 */
package com.selrono.platform.crash;

import android.content.Context;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CrashModule_ProvideCrashFactory implements Factory<CrashHandler> {
  private final CrashModule module;

  private final Provider<Bus> busProvider;

  private final Provider<Context> contextProvider;

  public CrashModule_ProvideCrashFactory(
      CrashModule module, Provider<Bus> busProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.busProvider = busProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Holds no instance, so every call builds a new ProductionCrashHandler through the module.
   */
  @Override
  public CrashHandler get() {
    return provideCrash(module, busProvider.get(), contextProvider.get());
  }

  public static CrashModule_ProvideCrashFactory create(
      CrashModule module, Provider<Bus> busProvider, Provider<Context> contextProvider) {
    return new CrashModule_ProvideCrashFactory(module, busProvider, contextProvider);
  }

  public static CrashHandler provideCrash(CrashModule instance, Bus bus, Context context) {
    return Preconditions.checkNotNull(
        instance.provideCrash(bus, context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
