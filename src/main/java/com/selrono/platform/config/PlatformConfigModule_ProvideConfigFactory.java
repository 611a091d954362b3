/*
 * Factory exposing a PlatformConfigModule's config: get calls the static provideConfig, which asks
 * the module and throws with a fixed message on null. Because the module caches its config,
 * repeated get calls return the same object.
 */
package com.selrono.platform.config;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlatformConfigModule_ProvideConfigFactory implements Factory<PlatformConfig> {
  private final PlatformConfigModule module;

  public PlatformConfigModule_ProvideConfigFactory(PlatformConfigModule module) {
    this.module = module;
  }

  @Override
  public PlatformConfig get() {
    return provideConfig(module);
  }

  public static PlatformConfigModule_ProvideConfigFactory create(PlatformConfigModule module) {
    return new PlatformConfigModule_ProvideConfigFactory(module);
  }

  public static PlatformConfig provideConfig(PlatformConfigModule instance) {
    return Preconditions.checkNotNull(
        instance.provideConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
