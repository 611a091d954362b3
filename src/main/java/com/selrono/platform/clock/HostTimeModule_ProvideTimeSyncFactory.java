/*
 * Factory that builds a TimeSync from a HostTimeModule and three providers. get resolves the bus,
 * context and config providers at call time and passes them to the static provideTimeSync, which
 * calls the module method and rejects a null result.
 */
package com.selrono.platform.clock;

import android.content.Context;

import com.selrono.platform.config.PlatformConfig;
import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HostTimeModule_ProvideTimeSyncFactory implements Factory<TimeSync> {
  private final HostTimeModule module;

  private final Provider<Bus> busProvider;

  private final Provider<Context> contextProvider;

  private final Provider<PlatformConfig> configProvider;

  public HostTimeModule_ProvideTimeSyncFactory(
      HostTimeModule module,
      Provider<Bus> busProvider,
      Provider<Context> contextProvider,
      Provider<PlatformConfig> configProvider) {
    this.module = module;
    this.busProvider = busProvider;
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  /**
   * Keeps no instance: each call asks every provider again and gets a new TimeSync from the
   * module.
   */
  @Override
  public TimeSync get() {
    return provideTimeSync(module, busProvider.get(), contextProvider.get(), configProvider.get());
  }

  public static HostTimeModule_ProvideTimeSyncFactory create(
      HostTimeModule module,
      Provider<Bus> busProvider,
      Provider<Context> contextProvider,
      Provider<PlatformConfig> configProvider) {
    return new HostTimeModule_ProvideTimeSyncFactory(module, busProvider, contextProvider, configProvider);
  }

  /**
   * Callable without a factory instance; it throws rather than returning null.
   */
  public static TimeSync provideTimeSync(
      HostTimeModule instance, Bus bus, Context context, PlatformConfig config) {
    return Preconditions.checkNotNull(
        instance.provideTimeSync(bus, context, config),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
