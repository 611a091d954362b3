/*
 * Dagger factory that turns PowerModule.providePower into a Factory<PlatformPowerManager>. It
 * holds the module and a provider for each of context, config and bus. get resolves all three and
 * passes them through the static providePower, which calls the module and rejects a null result.
 */
package com.selrono.platform.power;

import android.content.Context;

import com.selrono.platform.config.PlatformConfig;
import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PowerModule_ProvidePowerFactory implements Factory<PlatformPowerManager> {
  private final PowerModule module;

  private final Provider<Context> contextProvider;

  private final Provider<PlatformConfig> platformConfigProvider;

  private final Provider<Bus> busProvider;

  public PowerModule_ProvidePowerFactory(
      PowerModule module,
      Provider<Context> contextProvider,
      Provider<PlatformConfig> platformConfigProvider,
      Provider<Bus> busProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.platformConfigProvider = platformConfigProvider;
    this.busProvider = busProvider;
  }

  @Override
  public PlatformPowerManager get() {
    // The arguments are fetched fresh on each get, so each call yields a new PlatformPowerManager.
    return providePower(
        module, contextProvider.get(), platformConfigProvider.get(), busProvider.get());
  }

  public static PowerModule_ProvidePowerFactory create(
      PowerModule module,
      Provider<Context> contextProvider,
      Provider<PlatformConfig> platformConfigProvider,
      Provider<Bus> busProvider) {
    return new PowerModule_ProvidePowerFactory(
        module, contextProvider, platformConfigProvider, busProvider);
  }

  public static PlatformPowerManager providePower(
      PowerModule instance, Context context, PlatformConfig config, Bus bus) {
    // A null from the module raises NullPointerException here rather than being returned.
    return Preconditions.checkNotNull(
        instance.providePower(context, config, bus),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
